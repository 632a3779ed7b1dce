package com.pelmevik.tape;

import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.ISolleRen;
import com.pelmevik.common.ISolleRenFactory;
import com.pelmevik.common.ITradingProgramState;

public class OSolleRenFactory implements ISolleRenFactory
{
	/**
	 * The class must be an OSolleRenInstance with a public no-argument constructor. Otherwise the
	 * cast or newInstance throws to the caller.
	 */
	public ISolleRen getSolleRen(String solleren_expression, ITradingProgramState program_state, IExpressionContext expression_context) throws Exception
	{
		Class c = expression_context.getSolleRenClass(solleren_expression);
		OSolleRenInstance instance = (OSolleRenInstance)c.newInstance();
		instance.initInstance(solleren_expression, program_state, expression_context);
		return instance;
	}
}
