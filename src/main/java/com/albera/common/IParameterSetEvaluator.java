/*
 * Scores a parameter set; the optimizers treat higher scores as better.
 */
package com.albera.common;

public interface IParameterSetEvaluator
{
	public double scoreParameterSet(OParameterSet set);
}
