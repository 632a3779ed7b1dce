package com.pelmevik.trader;

import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.ITrader;
import com.pelmevik.common.ITraderFactory;
import com.pelmevik.common.ITradingProgramState;

public class 
OTraderFactory 
implements ITraderFactory
{
	public OTraderFactory(){}

	public ITrader getTrader(String trader_expression,ITradingProgramState program_state,IExpressionContext expression_context)
									throws Exception
	{
		Class c=expression_context.getTraderClass(trader_expression);
		// The class from the context must implement ITrader and have a public no-argument
		// constructor, or the cast or newInstance throws.
		ITrader instance=(ITrader)c.newInstance();
		instance.initInstance(trader_expression,program_state,expression_context);
		return instance;
	}
}
