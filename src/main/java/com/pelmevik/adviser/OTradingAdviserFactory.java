/*
 * Builds an adviser for an expression: the expression context names the class, which is created
 * through its no-argument constructor, cast to OTradingAdviserInstance and handed the expression,
 * program state and context.
 */
package com.pelmevik.adviser;

import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.ITradingAdviser;
import com.pelmevik.common.ITradingAdviserFactory;
import com.pelmevik.common.ITradingProgramState;

public class OTradingAdviserFactory implements ITradingAdviserFactory {

	public ITradingAdviser getTradingAdviser( String adviser_expression, ITradingProgramState program_state, IExpressionContext expression_context )
		throws Exception
	{
		Class adviserClass = expression_context.getTradingAdviserClass(adviser_expression);
		
		OTradingAdviserInstance instance = (OTradingAdviserInstance)adviserClass.newInstance();
		
		instance.initInstance(adviser_expression, program_state, expression_context);

		return instance;
	}
}
