/*
 * Mutable order record tied to its owning trading account, with size, limit price, ticket and
 * counter order.
 */
package com.alvodor.common;

public class OOrder {
	public OTradingAccount m_TradingAccount;
	public int m_TradableID;
	
	public int m_Size;
	public int m_LimitPrice;
	
	public int m_TicketID;
	public OOrder m_CounterOrder;
	
	public OOrder(OTradingAccount account) {
		m_TradingAccount = account;
	}
}
