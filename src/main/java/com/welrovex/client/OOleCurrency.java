/*
 * Holds a currency amount as a single long; the string constructor trims the text and parses it,
 * so "1.5" throws NumberFormatException.
 */
package com.welrovex.client;

public class OOleCurrency
{
	public long m_Currency;
	public static Class TYPE;

	public OOleCurrency(String currency)
	{
		m_Currency = Long.parseLong(currency.trim());
	}

	public OOleCurrency(long cy)
	{
		m_Currency = cy;
	}

	public OOleCurrency(OOleCurrency currency)
	{
		m_Currency = currency.m_Currency;
	}
}
