/*
 * Runs the global optimizer on three double parameters and prints the best set it reports, scoring
 * each set with a quadratic whose highest value, 5, comes at parameters 0, 2 and 3.
 */
package com.albera.test;

import com.albera.common.IParameterSetEvaluator;
import com.albera.common.OGlobalOptimizer;
import com.albera.common.OParameterSet;
import com.albera.common.OParameterType;

public class OTestQuadratic implements IParameterSetEvaluator {

	public static void main(String[] args) {

		OParameterSet paramset = new OParameterSet(3);
		
		// No ranges are set on these types, so for them every double is valid and
		// generateValidRandomDouble draws from [0, 10^19).
		OParameterType type0 = new OParameterType();
		
		type0.setType(OParameterType.TYPE_DOUBLE);
		
		OParameterType type1 = new OParameterType();
		
		type1.setType(OParameterType.TYPE_DOUBLE);
		
		OParameterType type2 = new OParameterType();
	    
		type2.setType(OParameterType.TYPE_DOUBLE);
		
		paramset.setParameterType(0,type0);
		
		paramset.setParameterType(1,type1);

		paramset.setParameterType(2,type2);
		
		OGlobalOptimizer optimizer = new OGlobalOptimizer();
		
		optimizer.setParameterSetTemplate(paramset);
		
		optimizer.setParameterSetEvaluator(new OTestQuadratic());
		
		optimizer.optimize();
		
		OParameterSet optset = optimizer.getBestParameterSet();
		
		double paramValue0 = optset.getParameter(0);
		
		double paramValue1 = optset.getParameter(1);
		
		double paramValue2 = optset.getParameter(2);
		
		System.out.println("param = " + paramValue0 + " " + paramValue1 + " " + paramValue2);
		
	}
	
	public double scoreParameterSet(OParameterSet set)
	{
		double value0 = set.getParameter(0);
		
		double value1 = set.getParameter(1);
		
		double value2 = set.getParameter(2);
		
		// Each squared term is zero at its target, so (0, 2, 3) scores 5 and (1, 2, 3) scores 4.
		return 5.0 - (value0 * value0) - ((value1 - 2) * (value1 - 2)) - ((value2 - 3) * (value2 - 3));
	}
}
