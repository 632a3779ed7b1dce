/*
 * Runs Commons Math's Powell optimizer to maximize the evaluator's score over a set's double-typed
 * parameters, starting from their current values. optimize stores the set and its double vector in
 * fields that value reads. setParameterSetEvaluator must therefore come first, and an instance
 * works on one set at a time.
 */
package com.albera.common;

import org.apache.commons.math.analysis.DifferentiableMultivariateRealFunction;
import org.apache.commons.math.analysis.MultivariateRealFunction;
import org.apache.commons.math.analysis.MultivariateVectorialFunction;
import org.apache.commons.math.optimization.GoalType;
import org.apache.commons.math.optimization.RealPointValuePair;
import org.apache.commons.math.optimization.direct.PowellOptimizer;

public class OLocalOptimizer implements MultivariateRealFunction,
		DifferentiableMultivariateRealFunction
{
	PowellOptimizer m_Optimizer = new PowellOptimizer();
	OVector m_LocalVector;

	OParameterSet m_LocalSet;
	IParameterSetEvaluator m_Evaluator;

	public void optimize(OParameterSet set)
	{
		try
		{
			m_LocalVector = set.getDoubleVector();
			m_LocalSet = set;
			double[] x = m_LocalVector.getElements() ;
			// Every trial point passes through value, which writes valid points into the set, so
			// after an exception the set holds the last valid trial.
			RealPointValuePair pair = m_Optimizer.optimize(this, GoalType.MAXIMIZE, x);
			double[] xo = pair.getPoint();
			System.arraycopy(xo, 0, x, 0, xo.length);
			
			set.checkAndUpdateVector(m_LocalVector);
		}catch(Exception e )
		{
			e.printStackTrace();
		}
		
	}
	
	public void setParameterSetEvaluator(IParameterSetEvaluator evaluator)
	{
		m_Evaluator = evaluator;
	}
	
	@Override
	public double value(double[] v)
	{
		// f(x) basically just scores the parameter set
		double result=0.0;
		System.arraycopy(v, 0, m_LocalVector.getElements(), 0, v.length);
		if(!m_LocalSet.checkAndUpdateVector(m_LocalVector))
		{
			// Negative infinity ranks an out-of-range point worst, steering the maximizer away
			// from it.
			return Double.NEGATIVE_INFINITY;
		}
		result = m_Evaluator.scoreParameterSet(m_LocalSet);			
		return result;
	}

	public MultivariateVectorialFunction gradient()
	{
		return new OGradientFunction(this);
	}

	public MultivariateRealFunction partialDerivative(int k)
	{
		return new OPartialGradientFunction(this,k);
	}


}
