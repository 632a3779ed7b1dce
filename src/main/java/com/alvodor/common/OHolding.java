/*
 * Mutable record of one position: tradable ID, size, average and last sale prices.
 */
package com.alvodor.common;

public class OHolding {
	public int m_TradableID;
	
	public int m_Size;
	public int m_AveragePrice;
	public int m_LastSalePrice;
}
