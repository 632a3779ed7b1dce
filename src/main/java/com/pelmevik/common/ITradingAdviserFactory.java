/*
 * Creates an ITradingAdviser by name for a state and context.
 */
package com.pelmevik.common;

public interface ITradingAdviserFactory
{
	public ITradingAdviser getTradingAdviser(
			String name, ITradingProgramState state, IExpressionContext expcxt ) throws Exception ;
}
