/*
 * Builds a trading log for an expression. The expression context picks the class, which is created
 * through its no-argument constructor and then bound to the expression, program state and context.
 */
package com.pelmevik.log;

import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.ITradingLog;
import com.pelmevik.common.ITradingLogFactory;
import com.pelmevik.common.ITradingProgramState;

public class 
OTradingLogFactory 
implements ITradingLogFactory
{
	public OTradingLogFactory(){}

	public ITradingLog getTradingLog(String tradinglog_expression,ITradingProgramState program_state,IExpressionContext expression_context)
									throws Exception
	{
		Class c=expression_context.getTradingLogClass(tradinglog_expression);
		// Any class other than OTradingLogInstance or a subclass fails this cast with
		// ClassCastException.
		OTradingLogInstance instance=(OTradingLogInstance)c.newInstance();
		instance.initInstance(tradinglog_expression,program_state,expression_context);
		return instance;
	}
}
