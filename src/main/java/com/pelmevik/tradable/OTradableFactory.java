package com.pelmevik.tradable;

import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.ITradableFactory;
import com.pelmevik.common.ITradingProgramState;
import com.pelmevik.common.OTradable;

public class 
OTradableFactory 
implements ITradableFactory
{
	public OTradableFactory(){}

	public OTradable getTradable(String tradable_expression,ITradingProgramState program_state,IExpressionContext expression_context)
									throws Exception
	{
		// Tradables always use the fixed OTradable class: the context has no class lookup for
		// them.
		OTradable instance=new OTradable();
		instance.initInstance(tradable_expression,program_state,expression_context);
		return instance;
	}
}
