/*
 * Builds an indicator for an expression. The expression context picks the class, which is created
 * through its no-argument constructor and then bound to the expression, program state and context.
 */
package com.pelmevik.indicator;

import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.IIndicator;
import com.pelmevik.common.IIndicatorFactory;
import com.pelmevik.common.ITradingProgramState;

public class 
OIndicatorFactory 
implements IIndicatorFactory
{
	public OIndicatorFactory(){}

	public IIndicator getIndicator(String indicator_expression,ITradingProgramState program_state,IExpressionContext expression_context)
									throws Exception
	{
		Class c=expression_context.getIndicatorClass(indicator_expression);
		// Any class other than OIndicatorInstance or a subclass fails this cast with
		// ClassCastException.
		OIndicatorInstance instance=(OIndicatorInstance)c.newInstance();
		instance.initInstance(indicator_expression,program_state,expression_context);
		return instance;
	}
}
