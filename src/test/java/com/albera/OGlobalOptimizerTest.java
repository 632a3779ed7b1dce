package com.albera;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.albera.common.OGlobalOptimizer;
import com.albera.common.OParameterSet;
import com.albera.common.OParameterType;
import com.albera.test.OTestQuadratic;

public class OGlobalOptimizerTest
{
	@Test
	public void findsTheMaximumOfTheTestQuadratic()
	{
		OParameterSet template = new OParameterSet(3);
		for (int i = 0; i < 3; i++)
		{
			OParameterType type = new OParameterType();
			type.setType(OParameterType.TYPE_DOUBLE);
			template.setParameterType(i, type);
		}
		OGlobalOptimizer optimizer = new OGlobalOptimizer();
		optimizer.setParameterSetTemplate(template);
		optimizer.setParameterSetEvaluator(new OTestQuadratic());
		optimizer.optimize();
		OParameterSet best = optimizer.getBestParameterSet();
		assertEquals(0.0, best.getParameter(0), 1e-3);
		assertEquals(2.0, best.getParameter(1), 1e-3);
		assertEquals(3.0, best.getParameter(2), 1e-3);
	}
}
