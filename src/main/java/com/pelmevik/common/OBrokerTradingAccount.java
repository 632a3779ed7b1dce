/*
 * Connects a session's trading account to a broker account instance, which it looks up through the
 * runtime's broker account manager using the broker, username and password in the loaded trading
 * account specification. `instantiate` must run before `sendOrder`, `cancelOrder` or `update`,
 * because each of these calls the broker instance that `instantiate` sets. Order calls pass
 * through the base account's bookkeeping first and then go to the broker. `update` pulls order and
 * holding state from the broker and hands it to `updateAccount`.
 */
package com.pelmevik.common;

import com.pelmevik.broker.OBrokerAccountInstance;
import com.pelmevik.broker.OBrokerAccountManager;

public class OBrokerTradingAccount extends OTradingAccount implements ITradingAccount
{
	ISession m_Session;
	OBrokerAccountInstance m_BrokerAccountInstance;

	public OBrokerTradingAccount( ISession session )
	{
		super( session );
	}

	public String getElementTag()
		throws Exception
	{
		return "OBrokerTradingAccount";
	}

	public void instantiate()
		throws Exception
	{
		OTradingAccountSpecification spec = loadTradingAccountSpecification();
		OBrokerAccountManager manager = OPelmeVikRuntime.getInstance().getBrokerAccountManager();
		// `reinstantiate` repeats this same lookup, so a resumed account gets whatever instance
		// the manager returns for these credentials.
		m_BrokerAccountInstance = manager.getBrokerAccountInstance( spec.getBroker(), spec.getUsername(), spec.getPassword() );
	}

	public void reinstantiate()
		throws Exception
	{
		instantiate();
	}

	public synchronized void sendOrder( OOrder order )
		throws Exception
	{
		// The base account records the order before the broker sees it; if that step throws, the
		// order is never sent.
		super.sendOrder( order );
		m_BrokerAccountInstance.sendOrder( order );
	}

	public synchronized void cancelOrder( OOrder order )
		throws Exception
	{
		super.cancelOrder( order );
		m_BrokerAccountInstance.cancelOrder( order );
	}

	public synchronized void update()
	{
		// These four reads happen while the account's lock is held, so no `sendOrder` or
		// `cancelOrder` call on this account can run between them.
		OOrder[] recently_completed_orders = m_BrokerAccountInstance.readRecentlyCompletedOrders();
		OOrder[] recently_cancelled_orders = m_BrokerAccountInstance.readRecentlyCancelledOrders();
		OOrder[] pending_orders = m_BrokerAccountInstance.listPendingOrders();
		OHolding[] holdings = m_BrokerAccountInstance.listHoldings();

		updateAccount( recently_completed_orders, recently_cancelled_orders, pending_orders, holdings );
	}
}
