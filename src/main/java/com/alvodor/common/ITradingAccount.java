/*
 * Indexed access to holdings and orders, and changes to a tradable's holding.
 */
package com.alvodor.common;

public interface ITradingAccount 
{
	public int getHoldingCount ();
	
	public OHolding getHolding (int n);
	
	public int getOrderCount ();
	
	public OOrder getOrder (int n);
	
	public void changeHolding (int tradable_id, int buysize, int buyprice) throws Exception;
}
