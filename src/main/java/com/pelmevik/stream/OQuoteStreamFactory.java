/*
 * Builds a quote stream for an expression. The expression context names the class, and a new
 * instance is made through its no-argument constructor. It is cast to OQuoteStreamInstance, so any
 * other class fails with ClassCastException, and it is given the expression, program state and
 * context before being returned.
 */
package com.pelmevik.stream;

import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.IQuoteStream;
import com.pelmevik.common.IQuoteStreamFactory;
import com.pelmevik.common.ITradingProgramState;

/**
*	Implements IQuoteStreamFactory to load derivative QuoteStream expressions.
*
		
*/

public class OQuoteStreamFactory implements IQuoteStreamFactory
{
	public OQuoteStreamFactory()
	{
	
	}
	
	public IQuoteStream getQuoteStream(String quotestream_expression,ITradingProgramState program_state,IExpressionContext expression_context) throws Exception
	{
		Class quoteStreamClass=expression_context.getQuoteStreamClass(quotestream_expression);
		OQuoteStreamInstance instance=(OQuoteStreamInstance)quoteStreamClass.newInstance();
		instance.initInstance(quotestream_expression,program_state,expression_context);		
		return instance; 
	}	
}
