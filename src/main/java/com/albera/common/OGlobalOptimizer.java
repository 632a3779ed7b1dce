package com.albera.common;

import java.util.Arrays;

/**
 * Genetic search over parameter sets: keep the half at or above the median, refill with hybrids,
 * mutate, polish each set locally, rescore.
 */
public class OGlobalOptimizer implements IOptimizer
{
	ODFPMin m_DFPMin;
	OParameterSet m_ParameterSetTemplate;
	OParameterSet[] m_Pool ;
	OParameterSet[] m_TempPool ;
	double[] m_Scores;
	double[] m_SortedScores;
	double m_MedianScore;
	IParameterSetEvaluator m_ParameterSetEvaluator;
	/**
	 * Best score minus median score from the latest scorePool; optimize compares it with
	 * m_Convergence.
	 */
	double m_Deviation;


	// the search stops once the best score minus the median score
	// drops to this value or below
	double m_Convergence = 1.00001;


	@Override
	public void setParameterSetTemplate(OParameterSet params)
	{
		m_ParameterSetTemplate = params;
	}

	/**
	 * The evaluator is passed on to the local optimizer so both score sets the same way.
	 */
	@Override
	public void setParameterSetEvaluator(IParameterSetEvaluator evaluator)
	{
		m_ParameterSetEvaluator = evaluator;
		m_LocalOptimizer.setParameterSetEvaluator(evaluator);
	}

	
	public void setConvergence(double convergence)
	{
		m_Convergence = convergence;
	}

	// maximum number of generations run before optimize gives up
	int m_MaxGenerationCount = 100;
	/**
	 * Checked before each generation; 0 makes optimize return after the initial scoring only.
	 */
	public void setMaxGenerationCount(int max_generation_count)
	{
		m_MaxGenerationCount = max_generation_count;
	}

	// by default it is 4096, but the array is filtered to a sort
	// and then half of it takes the best ranked high scoring and randomized in low scoring
	// each run the best improves and the worst gradually improves too...
	// ideally the non-elite adapts the elite to shake it up to afford a breakthrough
	int m_PoolSize = 4096;
	/**
	 * Takes effect only at the next generateInitialPool.
	 */
	public void setPoolSize(int pool_size)
	{
		m_PoolSize = pool_size;
	}

	// initialize the pool and randomize each one
	OLocalOptimizer m_LocalOptimizer = new OLocalOptimizer() ;
	/**
	 * Needs the template set first, and a pool size of at least 1 for the median and best lookups
	 * in scorePool.
	 */
	public void generateInitialPool()
	{
		m_Pool = new OParameterSet[m_PoolSize];
		m_TempPool = new OParameterSet[m_PoolSize];
		m_Scores = new double[m_PoolSize ];
		m_SortedScores = new double[m_PoolSize ];
		for(int i = 0 ; i < m_Pool.length; i++ )
		{
			m_Pool[i] = new OParameterSet(m_ParameterSetTemplate);
			m_Pool[i].generateRandomSet();
		}
	}
	
	
	/**
	 * Local search changes each set in place; an exception from one set is swallowed so the rest
	 * still run.
	 */
	public void seekLocalMins()
	{
		for(int i = 0 ; i < m_Pool.length; i++ )
		{
			m_Pool[i].getDoubleVector();
			try
			{
				m_LocalOptimizer.optimize(m_Pool[i]);
			} catch (Exception e)
			{
				
			}
		}
	}
	
	// score all in the pool
	public void scorePool()
	{
		
		for(int i = 0 ; i < m_Pool.length; i++ )
		{
			m_Scores[i] =  m_ParameterSetEvaluator.scoreParameterSet(m_Pool[i]);
		}
		
		System.arraycopy(m_Scores, 0, m_SortedScores, 0, m_Scores.length);
		Arrays.sort(m_SortedScores);
		
		// Upper median: with 4096 scores this is sorted index 2048.
		m_MedianScore  = m_SortedScores[m_SortedScores.length/2];
		System.out.println("Current best score:"+m_SortedScores[m_SortedScores.length-1]);
		System.out.println("Current median score:"+m_MedianScore);
		// E.g. best 12.5 and median 11.8 give 0.7, at or below the default 1.00001, so optimize
		// stops.
		double deviate = m_SortedScores[m_SortedScores.length-1] - m_MedianScore;
		m_Deviation = deviate;
		System.out.println("Deviation"+m_Deviation);
	}
	
	// only the elite half will survive
	public void sieveHalf()
	{
		// the sets scoring at or above the median go first,
		// the rest are overwritten with copies of them
		int counter=0;
		for(int i= 0; i<m_Pool.length; i++)
		{
			m_Pool[i].m_Marked = false;
		}
		for(int i= 0; i<m_Pool.length; i++)
		{
			// Every score tied with the median passes, so counter can exceed half the pool.
			if(m_Scores[i]>=m_MedianScore)
			{
				m_TempPool[counter] = m_Pool[i];
				m_TempPool[counter].m_Marked = true;
				counter++;
			}
		}
		
		int fc =counter;
		int copied =0;
		// Unmarked slots receive copies of survivors in order: the first gets survivor 0, the next
		// survivor 1.
		for(int k=0 ; fc<m_Pool.length && k <m_Pool.length  ; k++)
		{
			if(!m_Pool[k].m_Marked )
			{
				m_TempPool[fc]=m_Pool[k];
				m_TempPool[fc].copySet(m_TempPool[copied]);
				fc++;
				copied++;
			}
		}
		
		for(int i= 0; i<m_Pool.length; i++)
		{
			m_Pool[i] = m_TempPool[i];
		}
	}
	
	
	// refill the lower half with hybrids of the pool
	public void evolveHalf()
	{

		// Slots below half are kept; from half up each is rebuilt from two random parents, which
		// may be itself or a slot already rebuilt this pass.
		int half = m_Pool.length / 2;
		
		// copy the whole pool into the temp pool
		for(int i= 0; i<m_Pool.length; i++)
		{
			m_TempPool[i] = m_Pool[i] ;
		}
		
		for(int i= half; i<m_Pool.length; i++)
		{
			// pick two random sets and hybridize them
			int r1 = (int) (Math.random() * m_Pool.length);
			if( r1 > m_Pool.length - 1)
				r1 = m_Pool.length - 1;

			int r2 = (int) (Math.random() * m_Pool.length);
			if( r2 > m_Pool.length - 1)
				r2 = m_Pool.length - 1;
			
			
			// Odd ids end up from r1 and even ids from r2, since the hybrid copy overwrites only
			// even ids.
			m_TempPool[i].copySet(m_Pool[r1]);
			m_TempPool[i].copyHybridSet(m_Pool[r2]);
		}
		
		for(int i= 0; i<m_Pool.length; i++)
		{
			m_Pool[i] = m_TempPool[i];
		}
	}

	
	public double getMutationPercentage()
	{
		return 0.33;
	}
	
	public void mutate()
	{
		// With the default 0.33 and 4096 sets, n is 1351.
		int n = (int) (m_Pool.length*getMutationPercentage());
		for(int i = 0 ; i < n; i++ )
		{
			int r1 = (int) (Math.random() * m_Pool.length);
			if( r1 > m_Pool.length - 1)
				r1 = m_Pool.length - 1;

			m_Pool[r1].randomizeHalfSet();
		}
	}
	
	
	// one generation: sieve, hybridize, mutate, optimize locally and rescore
	public void runGeneration()
	{
		// Order matters: scorePool at the end refreshes m_Scores and the median that the next
		// sieveHalf reads.
		sieveHalf();
		evolveHalf();
		mutate();
		seekLocalMins();
		scorePool();
	}
	
	@Override
	public int optimize()
	{
		int generation=0;
		generateInitialPool();
		// Scores the first pool so the first sieve has scores and a median.
		scorePool();
		//when it reaches convergence return automatically
		while(generation<m_MaxGenerationCount)
		{
			runGeneration();
			generation++;
			
			// Checked after each generation, so the count returned includes the generation that
			// converged.
			if(m_Deviation<=m_Convergence)
				break;
		}
		
		// Equals m_MaxGenerationCount when convergence is not reached, and 0 when that maximum is
		// 0 or less.
		return generation;
	}
	
	@Override
	public OParameterSet getBestParameterSet()
	{
		// Call after optimize has built the pool; rescores every set, and ties keep the earliest
		// one.
		OParameterSet best_set = null;
		double high_score  = Double.NEGATIVE_INFINITY;
		for(int i= 0; i<m_Pool.length; i++)
		{
			double score = m_ParameterSetEvaluator.scoreParameterSet(m_Pool[i]);
			if(best_set==null)
			{
				high_score = score;
				best_set = m_Pool[i];
			} else
				if(score > high_score)
				{
					high_score = score;
					best_set = m_Pool[i];
				}
		}
		return best_set;
	}
}
