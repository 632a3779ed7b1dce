/*
 * Builds an indicator by name for a program state and context.
 */
package com.pelmevik.common;

public interface IIndicatorFactory
{
	public IIndicator getIndicator( String name,
			ITradingProgramState state, IExpressionContext expcxt ) throws Exception ;
}
