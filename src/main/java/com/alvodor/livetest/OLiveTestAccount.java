/*
 * Simulates a broker account on a live quote stream by matching pending limit orders against
 * incoming bid and ask ticks. doLogin must run first to keep the broker config and read the ticker
 * name. doSubscribeQuotes then creates a quote ticker and registers this object as its listener,
 * and doLogout unsubscribes it. The order map and ticket counter are shared by the order methods
 * and the quote callback, and each access to them holds this object's lock. Cancels and fills are
 * reported to the base class through onOrderCancelled and onOrderFilled.
 */
package com.alvodor.livetest;

import com.alvodor.common.IQuoteTickListener;
import com.alvodor.common.IQuoteTicker;
import com.alvodor.common.OBrokerAccount;
import com.alvodor.common.OAlvoDorRuntime;
import com.alvodor.common.OOrder;
import com.alvodor.common.OQuoteTick;
import com.welrovex.xml.XMLCursor;

import java.util.HashMap;
import java.util.Iterator;

public class OLiveTestAccount extends OBrokerAccount implements IQuoteTickListener
{
	/**
	 * Holds pending orders only; an order leaves the map when it is cancelled or filled.
	 */
	HashMap<Integer,OOrder> m_Orders = new HashMap<Integer,OOrder>();
	/**
	 * Grows by one per request, so the first three orders get tickets 1, 2 and 3.
	 */
	int m_NextTicketID = 1;
	protected String m_Ticker;
	XMLCursor m_BrokerConfig;
	IQuoteTicker m_QuoteTicker;


	/**
	 * Implementation abstract method OBrokerAccount.doLogin
	 * @param broker_config
	 */
	@Override
	protected void doLogin(XMLCursor broker_config)
	{
		try {
			// The cursor from getCopy is kept because doSubscribeQuotes passes it to the quote
			// ticker after this call returns.
			m_BrokerConfig = broker_config.getCopy();
			m_Ticker = broker_config.getAttributeStringValue("Ticker");

		} catch (Exception e) {
			// A config error is printed and not rethrown, so login still completes.
			e.printStackTrace();
		}
	}

	/**
	 * Implementation abstract method OBrokerAccount.doSubscribeQuotes
	 * @param tradables
	 */
	@Override
	protected void doSubscribeQuotes(int[] tradables) throws Exception
	{
		// Relies on m_Ticker from doLogin; passing this object as listener routes every tick to
		// onQuoteTick.
		m_QuoteTicker = OAlvoDorRuntime.getInstance().newQuoteTicker(m_Ticker);
		m_QuoteTicker.subscribeQuotes(tradables, m_BrokerConfig, this);
	}

	/**
	 * Implementation abstract method OBrokerAccount.doRequestOrder
	 * @param order
	 */
	@Override
	protected synchronized void doRequestOrder(OOrder order)
	{
		// assign next ticket id to order and place in order map
		order.m_TicketID = m_NextTicketID++;
		m_Orders.put(new Integer(order.m_TicketID), order);
	}

	/**
	 * Implementation abstract method OBrokerAccount.doCancelOrder
	 * @param order
	 */
	@Override
	protected synchronized void doCancelOrder(OOrder order) throws Exception
	{
		// remove order from map
		OOrder removed_order = m_Orders.remove(new Integer(order.m_TicketID));

		// only cancelled if the order was still pending
		if (removed_order != null)
		{
			// The cancel tick carries the order's tradable, a value of 0 and a fixed type code.
			long tick = OQuoteTick.makeTick(
					62,
					order.m_TradableID,
					0);
			onOrderCancelled(order.m_TicketID , tick);
		}
	}

	/**
	 * Implementation abstract method OBrokerAccount.doLogout
	 */
	@Override
	protected void doLogout() throws Exception
	{
		// m_QuoteTicker is set only in doSubscribeQuotes, so that call must come first.
		m_QuoteTicker.unsubscribe();
	}

	/**
	 * Every tick, including types other than bid and ask, reaches onTick after any fills are
	 * handled.
	 */
	@Override
	public void onQuoteTick(long quotetick)
	{
		int ticktype = OQuoteTick.getType(quotetick);
		int tradable = OQuoteTick.getTradableID(quotetick);
		int price = OQuoteTick.getValue(quotetick);

		if (ticktype == OQuoteTick.QT_BID || ticktype == OQuoteTick.QT_ASK) // ignore quotations other than bid and ask
		{
			synchronized (this)
			{
			// No more orders can fill on one tick than the map holds, so the count never runs past
			// these arrays.
			long orders_filled_ticks[] = new long[m_Orders.size()];
			int orders_tickets[] = new int[m_Orders.size()];
			int orders_to_remove_count = 0;

			Iterator iter = m_Orders.keySet().iterator();
			while (iter.hasNext())
			{
				Integer i = (Integer)iter.next();
				OOrder order = m_Orders.get(i);

				// Negative size sells when the bid is at or above the limit; positive size buys
				// when the ask is at or below it. A sell limited at 100 fills on a bid of 100 or
				// 101 but not 99; size 0 never fills.
				if (ticktype == OQuoteTick.QT_BID &&
						order.m_Size < 0 && price >= order.m_LimitPrice)
				{
					int filled_ticktype = OQuoteTick.ACCOUNT_ORDER_OK;
					int filled_tradable = tradable;
					int filled_price = OQuoteTick.getValue(quotetick);
					// The fill tick takes its tradable and price from the quote, not from the
					// order's limit.
					long saletick = OQuoteTick.makeTick(filled_ticktype, filled_tradable, filled_price);
					orders_filled_ticks[orders_to_remove_count] = saletick;
					orders_tickets[orders_to_remove_count] = order.m_TicketID;
					orders_to_remove_count++;
				}
				else if (ticktype == OQuoteTick.QT_ASK &&
						order.m_Size > 0 && price <= order.m_LimitPrice)
				{
					int filled_ticktype = OQuoteTick.ACCOUNT_ORDER_OK;
					int filled_tradable = tradable;
					int filled_price = OQuoteTick.getValue(quotetick);
					long saletick = OQuoteTick.makeTick(filled_ticktype, filled_tradable, filled_price);
					orders_filled_ticks[orders_to_remove_count] = saletick;
					orders_tickets[orders_to_remove_count] = order.m_TicketID;
					orders_to_remove_count++;
				}
			}

			// remove all matched order from order map before posting fill messages
			for (int i=0; i<orders_to_remove_count; i++)
			{
				// Removal happens in a second pass because changing a HashMap while iterating its
				// key set throws ConcurrentModificationException.
				m_Orders.remove(new Integer(orders_tickets[i]));
			}

			// post fill messages
			for (int i=0; i<orders_to_remove_count; i++)
			{
				// Fills are posted after removal and under the lock, so a cancel of the same
				// ticket finds nothing to cancel.
				onOrderFilled(orders_tickets[i], orders_filled_ticks[i]);
			}
			}
		}

		// pass tick down to subclasses
		onTick(quotetick);
	}
}
