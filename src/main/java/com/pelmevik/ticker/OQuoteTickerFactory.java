package com.pelmevik.ticker;

import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.IQuoteTicker;
import com.pelmevik.common.IQuoteTickerFactory;
import com.pelmevik.common.ITradingProgramState;

public class 
OQuoteTickerFactory 
implements IQuoteTickerFactory
{
	public OQuoteTickerFactory(){}

	public IQuoteTicker getQuoteTicker(String ticker_expression,ITradingProgramState program_state,IExpressionContext expression_context)
									throws Exception
	{
		Class c=expression_context.getQuoteTickerClass(ticker_expression);
		// The class from the context must implement IQuoteTicker and have a public no-argument
		// constructor, or the cast or newInstance throws.
		IQuoteTicker instance=(IQuoteTicker)c.newInstance();
		instance.initInstance(ticker_expression,program_state,expression_context);
		return instance;
	}
}
