/*
 * Holds one trader's cash, holdings and open orders within a broker account, and passes broker
 * events and quotes to a trader loaded by reflection. The constructor restores saved XML state
 * when given, then creates and initialises the trader and takes its tradable list, adding one
 * empty holding per tradable if none were restored. The trader changes positions through
 * changeHolding, which records an order and forwards it to the broker. onOrderOK and onOrderCancel
 * then update holdings and cash and remove the order. Changes mark the broker account modified so
 * it saves this state through saveState.
 */
package com.alvodor.common;

import com.alvodor.tradercl.OTraderCLWriter;
import com.alvodor.traderml.OTraderMLContext;
import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.ArrayList;

public class OTradingAccount implements ITradingAccount,ITradingLog {

	OBrokerAccount m_BrokerAccount;
	String m_TraderID;
	/**
	 * Tradable IDs from the trader; holdings are paired with them by position, since onTick and
	 * onOrderOK use the same index for both.
	 */
	int[] m_Tradables;
	ArrayList<OHolding> m_Holdings = new ArrayList<OHolding>();
	ArrayList<OOrder> m_Orders = new ArrayList<OOrder>();
	ITrader m_Trader;
	/**
	 * Cleared by closeOut; after that changeHolding refuses any target size other than zero.
	 */
	boolean m_Live = true;
	
	ArrayList<String> m_TradingLogTypes = new ArrayList<String>();
	ArrayList<String> m_TradingLogMessages = new ArrayList<String>();
	OTraderCLWriter m_TraderCLWriter;
	OTraderMLContext m_TraderMLContext;
	
	/**
	 * Cash balance in price-times-size units; a fill subtracts size times price.
	 */
	long m_Cash;
	
	/**
	 * Restored orders keep the default ticket ID 0, because no ticket attribute is read.
	 */
	public OTradingAccount(OBrokerAccount broker_account, XMLCursor account_state, XMLCursor trader_config) throws Exception {
		m_BrokerAccount = broker_account;

		if (account_state != null) {
			m_Cash = Long.parseLong(account_state.getAttributeStringValue("Cash"));
			
			XMLCursor child = account_state.getChild(0);
			while (!child.isNull()) {
				if (child.isElement()) {
					String tag = child.getElementNameString();
					if (tag.equals("OHolding")) {
						OHolding holding = new OHolding();
						holding.m_Size = Integer.parseInt(child.getAttributeStringValue("Size"));
						holding.m_TradableID = Integer.parseInt(child.getAttributeStringValue("TradableID"));
						holding.m_AveragePrice = Integer.parseInt(child.getAttributeStringValue("AveragePrice"));
						holding.m_LastSalePrice = Integer.parseInt(child.getAttributeStringValue("LastSalePrice"));
						m_Holdings.add(holding);
					} else if (tag.equals("OOrder")) {
						OOrder order = new OOrder(this);
						order.m_Size = Integer.parseInt(child.getAttributeStringValue("Size"));
						order.m_TradableID = Integer.parseInt(child.getAttributeStringValue("TradableID"));
						order.m_LimitPrice = Integer.parseInt(child.getAttributeStringValue("LimitPrice"));
						m_Orders.add(order);
					}
				}
				child.gotoNextSibling();
			}
		}		

		m_TraderID = trader_config.getAttributeStringValue("ID");
		String classname = trader_config.getAttributeStringValue("Class");
		Class c = Class.forName(classname);
		m_Trader = (ITrader)c.newInstance();
	
		m_TraderMLContext = new OTraderMLContext(trader_config);
		// The trader receives this object both as its account and as its log.
		m_Trader.init(m_TraderMLContext, this, this);
		m_Tradables = m_Trader.getTradables();
		
		// Default holdings are built only when nothing was restored, in getTradables order, which
		// keeps holding i paired with m_Tradables[i].
		if (m_Holdings.size() == 0) {
			for (int i = 0; i < m_Tradables.length; i++) {
				OHolding holding = new OHolding();
				holding.m_TradableID = m_Tradables[i];
				m_Holdings.add(holding);
			}
		}
	}

	/**
	 * Writes the element layout the constructor reads back; order ticket IDs are not written.
	 */
	public synchronized void saveState(Writer writer) throws Exception {
		writer.write("<OTradingAccount ID=\"" + m_TraderID + "\" Cash=\"" + m_Cash + "\">\r\n");

		for (int i = 0; i < m_Holdings.size(); i++) {
			OHolding holding = m_Holdings.get(i);
			
			writer.write("<OHolding ");
			writer.write(" Size=\"" + holding.m_Size + "\"");
			writer.write(" AveragePrice=\"" + holding.m_AveragePrice + "\"");
			writer.write(" TradableID=\"" + holding.m_TradableID + "\"");
			writer.write(" LastSalePrice=\"" + holding.m_LastSalePrice + "\"");
			writer.write("/>\r\n");
		}

		for (int i = 0; i < m_Orders.size(); i++) {
			OOrder order = m_Orders.get(i);
			
			writer.write("<OOrder ");
			writer.write(" Size=\"" + order.m_Size + "\"");
			writer.write(" TradableID=\"" + order.m_TradableID + "\"");
			writer.write(" LimitPrice=\"" + order.m_LimitPrice + "\"");
			writer.write("/>\r\n");
		}
		
		writer.write("</OTradingAccount>\r\n");
	}
	
	@Override
	public synchronized int getHoldingCount() {
		return m_Holdings.size();
	}

	@Override
	public synchronized OHolding getHolding(int i) {
		return m_Holdings.get(i);
	}

	@Override
	public synchronized void changeHolding(int tradable_index, int new_holding_size, int limit_price) throws Exception {
		if ( (new_holding_size != 0) && (!m_Live)) {
			System.out.println("Account is closing.  No more new position may be open.");
			return;
		}
		m_BrokerAccount.markModified();
		OHolding holding = m_Holdings.get(tradable_index);
		int tradableid = holding.m_TradableID;
		if (new_holding_size == holding.m_Size) {
			int order_size = m_Orders.size();
			for (int i = 0; i < order_size; i++) {
				OOrder order = m_Orders.get(i);
				if (order.m_TradableID == tradableid) {
					m_BrokerAccount.cancelOrder(order);
					return;
				}
			}
		} else {
			int order_size = m_Orders.size();
			for (int i = 0; i < order_size; i++) {
				OOrder order = m_Orders.get(i);
				if (order.m_TradableID == tradableid) {
					System.out.println("Internal error: changing target holding size without cancel previous change");
					return;
				}
			}
			OOrder order = new OOrder(this);
			order.m_Size = new_holding_size - holding.m_Size;
			order.m_TradableID = tradableid;
			order.m_LimitPrice = limit_price;
			// The order is already in m_Orders when the broker receives it.
			m_Orders.add(order);
			m_BrokerAccount.requestOrder(order);
		}		
	}

	@Override
	public synchronized int getOrderCount() {
		return m_Orders.size();
	}

	@Override
	public synchronized OOrder getOrder(int i) {
		return m_Orders.get(i);
	}

	/**
	 * Finds the order by ticket, then updates the holding whose slot in m_Tradables equals the
	 * tick's tradable ID, using the tick value as the fill price. The new average is a weighted
	 * mean: 100 at 50 plus a fill of 50 at 80 gives 9000 / 150 = 60, and cash falls by 4000. The
	 * trader sees the tick before the order is removed. An unknown ticket changes nothing but
	 * still marks the account modified.
	 */
	public synchronized void onOrderOK(int ticketid, long tick) {
		m_BrokerAccount.markModified();
		int tradable = OQuoteTick.getTradableID(tick);
		int price = OQuoteTick.getValue(tick);
		
		int order_count = m_Orders.size();
		for (int i = 0; i < order_count; i++) {
			OOrder order = m_Orders.get(i);
			if (order.m_TicketID == ticketid) {
				int holding_count = m_Holdings.size();
				for (int j = 0; j < holding_count; j++) {
					if (m_Tradables[j] == tradable) {
						OHolding holding = m_Holdings.get(j);
						int newsize = holding.m_Size + order.m_Size;
						// Long arithmetic keeps size times price from overflowing int.
						long cashchange = -(long)order.m_Size * (long)price;
						long holding_cashvalue = (long)holding.m_Size * (long)holding.m_AveragePrice + (long)order.m_Size * (long)price;
						// a fully closed position has no average price
						int newprice = newsize != 0 ? (int)(holding_cashvalue / (long)newsize) : 0;

						holding.m_Size = newsize;
						holding.m_AveragePrice = newprice;
						m_Cash += cashchange;
					}
				}
				
				m_Trader.onTick(tick);
				// Removing inside the loop is fine because the method returns at once.
				m_Orders.remove(i);
				return;
			}
		}
	}

	/**
	 * The trader receives the tick whether or not the ticket matches an open order; only a match
	 * removes the order.
	 */
	public synchronized void onOrderCancel(int ticketid, long tick) {
		m_BrokerAccount.markModified();
		int order_count = m_Orders.size();
		for (int i = 0; i < order_count; i++) {
			OOrder order = m_Orders.get(i);
			if (order.m_TicketID == ticketid) {
				m_Trader.onTick(tick);
				m_Orders.remove(i);
				return;
			}
		}
		m_Trader.onTick(tick);
	}
	
	/**
	 * A tick for one of the trader's tradables updates that holding's last sale price when its
	 * type is QT_LASTSALE, and is then passed to the trader; ticks for other tradables are
	 * dropped.
	 */
	public void onTick(long tick) {
		int tradable = OQuoteTick.getTradableID(tick);
		for (int i = 0; i < m_Tradables.length; i++) {
			if (m_Tradables[i] == tradable) {
				int field = OQuoteTick.getType(tick);
				if (field == OQuoteTick.QT_LASTSALE) {
					m_Holdings.get(i).m_LastSalePrice = OQuoteTick.getValue(tick);
				}
				m_Trader.onTick(tick);
			}
		}
	}
	
	/**
	 * Blocks new positions through m_Live, then notifies the trader.
	 */
	public void closeOut() {
		m_Live  = false;
		m_Trader.onCloseOut();
	}

	/**
	 * True only with no open orders and every holding at size zero; an account with neither counts
	 * as closed.
	 */
	public boolean hasClosedOut() {
		if (m_Orders.size() != 0) return false;
		int holding_count = m_Holdings.size();
		for (int i = 0; i < holding_count; i++) {
			OHolding holding = m_Holdings.get(i);
			if (holding.m_Size != 0) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void writeMessage(String type, String message) {
		m_TradingLogTypes.add(type);
		m_TradingLogMessages.add(message);
	}

	/**
	 * Wraps the trader's own output in a context named by the trader ID.
	 */
	public void writeTraderCL(OTraderCLWriter writer) {
		writer.beginTraderContext(m_TraderID);
		m_Trader.writeTraderCL(writer);
		writer.endTraderContext();
	}
}
