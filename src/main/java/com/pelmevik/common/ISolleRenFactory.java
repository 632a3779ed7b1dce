/*
 * Creates an ISolleRen by name for a state and context.
 */
package com.pelmevik.common;

public interface ISolleRenFactory
{
	public ISolleRen getSolleRen( String name, ITradingProgramState state, IExpressionContext expcxt ) throws Exception ;
}
