/*
 * Creates a quote stream by name for a state and context.
 */
package com.pelmevik.common;

public interface IQuoteStreamFactory
{
	public IQuoteStream getQuoteStream( 
			String name,
			ITradingProgramState runtime_state,
			IExpressionContext exc ) throws Exception ;
}
