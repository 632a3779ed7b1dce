/*
 * Creates parameters for expressions. Unlike the indicator and trading-log factories, it always
 * builds a plain OParameter and does not ask the context for a class.
 */
package com.pelmevik.parameter;

import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.IParameterFactory;
import com.pelmevik.common.ITradingProgramState;
import com.pelmevik.common.OParameter;

public class 
OParameterFactory 
implements IParameterFactory
{
	public OParameterFactory(){}

	public OParameter getParameter(String trader_expression,ITradingProgramState program_state,IExpressionContext expression_context)
									throws Exception
	{
		OParameter instance=new OParameter();
		// The new parameter is bound to its expression, state and context here, right after
		// construction.
		instance.initInstance(trader_expression,program_state,expression_context);
		return instance;
	}
}
