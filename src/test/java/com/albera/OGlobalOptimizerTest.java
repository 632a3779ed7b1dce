package com.albera;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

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

	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void drawsRandomSetsInsideAnOpenRangeAboveThirtyAndAFractionalRange()
	{
		OParameterSet set = new OParameterSet(2);
		OParameterType count = new OParameterType();
		count.setType(OParameterType.TYPE_INT);
		count.setIntRanges(new int[] { 50, 60 }, false, true);
		set.setParameterType(0, count);
		OParameterType rate = new OParameterType();
		rate.setType(OParameterType.TYPE_DOUBLE);
		rate.setDoubleRanges(new double[] { 0.2, 0.5 }, false, false);
		set.setParameterType(1, rate);
		int most = 0;
		for (int i = 0; i < 20; i++)
		{
			set.generateRandomSet();
			assertTrue(set.getIntParameter(0) >= 50);
			assertTrue(rate.isValidDoubleValue(set.getParameter(1)));
			most = Math.max(most, set.getIntParameter(0));
		}
		// the open end is drawn at magnitudes of powers of ten, not within 31 of its bound
		assertTrue(most > 81, "largest " + most);
	}
}
