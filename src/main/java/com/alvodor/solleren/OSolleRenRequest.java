/*
 * Carries one tape query: its claim number plus the tradable and range arguments, kept as the
 * strings received. The constructor sets every field.
 */
package com.alvodor.solleren;

public class OSolleRenRequest
{
	int m_Claim;
	String m_Type;
	String m_Exchange;
	String m_Symbol;
	String m_Expiry;
	String m_StrikePrice;
	String m_Begin;
	String m_End;
	String m_Level;

	public OSolleRenRequest(
			int claim,
			String type,
			String exchange,
			String symbol,
			String expiry,
			String strikeprice,
			String begin,
			String end,
			String level
			)
	{
		m_Claim = claim;
		m_Type = type;
		m_Exchange = exchange;
		m_Symbol = symbol;
		m_Expiry = expiry;
		m_StrikePrice = strikeprice;
		m_Begin = begin;
		m_End = end;
		m_Level = level;
	}

}
