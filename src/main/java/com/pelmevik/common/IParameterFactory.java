/*
 * Creates an OParameter by name for a state and context.
 */
package com.pelmevik.common;

public interface IParameterFactory
{
	public OParameter getParameter( String name, ITradingProgramState state, IExpressionContext expcxt ) throws Exception ;
}
