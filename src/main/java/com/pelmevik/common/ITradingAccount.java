package com.pelmevik.common;

/**
 * A trading account or portfolio is responsible for tracking of order execution
 * and synchronization of internal position moves. Competent of this role,
 * it may also listen to an external trading account, that is in operation,
 * from the market side
 */
public interface ITradingAccount
{
	/**
	 * Orders go in through sendOrder and cancelOrder. Their progress is read back through
	 * listPendingOrders and listHoldings.
	 */
	public void sendOrder( OOrder order ) throws Exception ;
	public void cancelOrder( OOrder order ) throws Exception ; 
	public OOrder[] listPendingOrders() throws Exception ;
	public OHolding[] listHoldings() throws Exception ; // can be used to calculate PNL
	/**
	 * Refreshes account state. This can throw when the account cannot be reached.
	 */
	public void update() throws Exception ;
}
