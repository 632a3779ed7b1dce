/*
 * Describes one tradable instrument and tests whether a set of key fields identifies it.
 */
package com.alvodor.common;

public class OTradable {
	public static final int TYPE_STOCK = 1;
	public static final int TYPE_STOCK_CALLOPTION = 2;
	public static final int TYPE_STOCK_PUTOPTION = 3;
	public static final int TYPE_FUTURE = 4;
	public static final int TYPE_FUTURE_CALLOPTION = 5;
	public static final int TYPE_FUTURE_PUTOPTION = 6;	
	
	public int m_Type;
	public String m_Exchange;
	public String m_Symbol;
	public String m_Expiry;
	public int m_StrikePrice;
	
	public OTradable(int type, String exchange, String symbol, String expiry, int strikeprice) {
		m_Type = type;
		m_Exchange = exchange;
		m_Symbol = symbol;
		m_Expiry = expiry;
		m_StrikePrice = strikeprice;
	}
	
	/**
	 * Type, exchange and symbol are always compared. Options also compare expiry and strike,
	 * futures compare only expiry, and stocks ignore both, so two stocks with different expiries
	 * still match. This instance's exchange and symbol must be non-null, and for options and
	 * futures so must the expiry argument.
	 */
	public boolean match(int type, String exchange, String symbol, String expiry, int strikeprice) {
		if (m_Type != type) return false;
		if (!m_Exchange.equals(exchange)) return false; 
		if (!m_Symbol.equals(symbol)) return false;
		switch(m_Type) {
		case TYPE_STOCK_CALLOPTION:
		case TYPE_STOCK_PUTOPTION:
		case TYPE_FUTURE_CALLOPTION:
		case TYPE_FUTURE_PUTOPTION:
			if (!expiry.equals(m_Expiry)) return false;
			if (strikeprice != m_StrikePrice) return false;
			return true;
		case TYPE_FUTURE:
			if (!expiry.equals(m_Expiry)) return false;
		}
		return true;
	}
}
