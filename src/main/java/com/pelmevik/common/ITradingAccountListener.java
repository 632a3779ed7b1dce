/*
 * Notified when an order is cancelled or completed.
 */
package com.pelmevik.common;

public interface ITradingAccountListener
{
	public void onOrderCancelled( OOrder order ) ;
	public void onOrderCompleted( OOrder order ) ;
}
