/*
 * Creates an ITradingLog by name for a state and context.
 */
package com.pelmevik.common;

public interface ITradingLogFactory
{
	public ITradingLog getTradingLog(
			String name, ITradingProgramState state, IExpressionContext expcxt ) throws Exception ;
}
