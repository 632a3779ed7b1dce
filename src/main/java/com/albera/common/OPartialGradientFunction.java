/*
 * Estimates the partial derivative of a wrapped function along one coordinate by a forward
 * difference: it evaluates the function at the point and at a copy shifted by EPS in that
 * coordinate, then divides the change by EPS.
 */
package com.albera.common;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.MultivariateRealFunction;

public class OPartialGradientFunction implements MultivariateRealFunction {

	// Class to represent partial derivative of a function
	
	double EPS = 0.0000000001;

    MultivariateRealFunction m_Function;

    int m_Dimension;

    public OPartialGradientFunction(
        MultivariateRealFunction func,
        int dimension) {
        m_Function = func;
        m_Dimension = dimension;
    }

    public double value(double[] point) throws FunctionEvaluationException {

        double v0 = m_Function.value(point);

        double[] deltapoint = new double[point.length];

        // Copying keeps the caller's array unshifted.
        System.arraycopy(point, 0, deltapoint, 0, point.length);
        deltapoint[m_Dimension] = point[m_Dimension] + EPS;

        double gradient = (m_Function.value(deltapoint) - v0) / EPS;

        return gradient;
    }
    
}
