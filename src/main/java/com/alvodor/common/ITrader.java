/*
 * Trader callbacks: init wires context, account and log; then tradables, tick and close-out hooks.
 */
package com.alvodor.common;

public interface ITrader 
{
	public void init 
		(
			ITraderMLContext trader_ml_context,
			ITradingAccount trading_account,
			ITradingLog trading_log
		);
	
	public int [] getTradables ();
	
	public void onTick (long tick);
	
	public void onCloseOut ();
	
	public void writeTraderCL (ITraderCLWriter w);
}
