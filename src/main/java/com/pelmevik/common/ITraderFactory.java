/*
 * Creates an ITrader by name for a state and context.
 */
package com.pelmevik.common;

public interface ITraderFactory
{
	public ITrader getTrader( String name, ITradingProgramState state, IExpressionContext expcxt ) throws Exception ;
}
