/*
 * Creates a quote ticker by name for a state and context.
 */
package com.pelmevik.common;

public interface IQuoteTickerFactory
{
	public IQuoteTicker getQuoteTicker( String name, ITradingProgramState state, IExpressionContext expcxt ) throws Exception ;
}
