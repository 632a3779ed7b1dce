/*
 * Keeps a single shared list of indicator factories and resolves an indicator expression by asking
 * them in turn. Factories are registered with `addIndicatorFactory`, and `getIndicator` returns
 * the first non-null result.
 */
package com.pelmevik.common;

public class OIndicatorRegistry
{
	static OIndicatorRegistry g_Instance;
	
	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static OIndicatorRegistry getInstance()
	{
		if( g_Instance == null )
		{
			g_Instance = new OIndicatorRegistry();
		}
		return g_Instance;
	}

	IIndicatorFactory[] m_IndicatorFactories = new IIndicatorFactory[16];
	int m_IndicatorFactoryCount;

	public void addIndicatorFactory( IIndicatorFactory factory )
	{
		// The array grows by 16 when it is full. For example, registering the 17th factory copies
		// 16 entries into a new array of length 32.
		if( m_IndicatorFactoryCount == m_IndicatorFactories.length )
		{
			// resize the array
			IIndicatorFactory[] factories = new IIndicatorFactory[m_IndicatorFactoryCount+16];
			System.arraycopy( m_IndicatorFactories, 0, factories, 0, m_IndicatorFactoryCount );
			m_IndicatorFactories = factories;
		}
		m_IndicatorFactories[m_IndicatorFactoryCount] = factory;
		m_IndicatorFactoryCount++;
	}

	/**
	 * Factories are tried in registration order, so an earlier factory wins when two of them
	 * accept the same expression. Returns null when none accepts it.
	 */
	public IIndicator getIndicator( String indicator_expression, ITradingProgramState program_state, IExpressionContext expression_context )
		throws Exception
	{
		for( int i = 0; i < m_IndicatorFactoryCount; i++ )
		{
			IIndicator indicator = m_IndicatorFactories[i].getIndicator( indicator_expression, program_state, expression_context );
			if( indicator != null )
			{
				return indicator;
			}
		}
		return null;
	}
}
