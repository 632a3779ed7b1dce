/*
 * Estimates a function's gradient by forward differences: each coordinate is stepped by EPS in
 * turn, and the change in value divided by EPS gives that component. The local optimizer hands
 * itself in as the function.
 */
package com.albera.common;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.MultivariateRealFunction;
import org.apache.commons.math.analysis.MultivariateVectorialFunction;

public class OGradientFunction implements MultivariateVectorialFunction
{
	// an extremely small step for the forward difference
	double EPS = 0.0000000001;
	MultivariateRealFunction m_Function;
	public OGradientFunction(MultivariateRealFunction func)
	{
		m_Function = func;
	}
	public double[] value(double[] point) throws FunctionEvaluationException
	{
		double[] gradient = new double[point.length];
	    
		double v0 = m_Function.value(point);
		double[] deltapoint = new double[point.length];
		// Work on a copy so the caller's point is never altered.
		System.arraycopy(point, 0, deltapoint, 0, point.length);
		
		for(int i=0 ; i<gradient.length ; i++ )
		{
			// move the point a little bit 
			deltapoint[i] = point[i] + EPS ;
			
			double v1 = m_Function.value(deltapoint);
			// forward difference quotient
			gradient[i] = (v1-v0) / EPS;
			// Restoring the coordinate keeps one shift per call, so n coordinates cost n+1
			// evaluations.
			deltapoint[i] = point[i];
		}
		return gradient;
	}
}
