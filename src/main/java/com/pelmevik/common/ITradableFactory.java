/*
 * Creates an OTradable by name for a state and context.
 */
package com.pelmevik.common;

public interface ITradableFactory
{
	public OTradable getTradable( String name, ITradingProgramState state, IExpressionContext expcxt ) throws Exception ;
}
