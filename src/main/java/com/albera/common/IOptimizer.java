package com.albera.common;

/**
 * Optimizer contract: set the template and the evaluator before calling optimize.
 */
public interface IOptimizer
{

	public void setParameterSetTemplate(OParameterSet params);
	public void setParameterSetEvaluator(IParameterSetEvaluator evaluator);
	// returns the generation number if it reaches convergence
	// if it does not reach convergence it exits after 'MaxGenerations' 
	public int optimize();
	public OParameterSet getBestParameterSet();
	
}
