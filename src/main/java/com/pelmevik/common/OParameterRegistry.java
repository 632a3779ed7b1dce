/*
 * Keeps a single shared list of parameter factories and resolves a parameter expression by asking
 * them in turn. Factories are registered with `addParameterFactory`, and `getParameter` returns
 * the first non-null result.
 */
package com.pelmevik.common;

public class OParameterRegistry
{
	static OParameterRegistry g_Instance;
	
	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static OParameterRegistry getInstance()
	{
		if( g_Instance == null )
		{
			g_Instance = new OParameterRegistry();
		}
		return g_Instance;
	}

	IParameterFactory[] m_ParameterFactories = new IParameterFactory[16];
	int m_ParameterFactoryCount;

	public void addParameterFactory( IParameterFactory factory )
	{
		// The array grows by 16 when it is full. For example, the 17th factory triggers a copy
		// into an array of length 32.
		if( m_ParameterFactoryCount == m_ParameterFactories.length )
		{
			// resize the array
			IParameterFactory[] factories = new IParameterFactory[m_ParameterFactoryCount+16];
			System.arraycopy( m_ParameterFactories, 0, factories, 0, m_ParameterFactoryCount );
			m_ParameterFactories = factories;
		}
		m_ParameterFactories[m_ParameterFactoryCount] = factory;
		m_ParameterFactoryCount++;
	}

	/**
	 * Factories are tried in registration order, so the earliest one that accepts the expression
	 * wins. Returns null when none does.
	 */
	public OParameter getParameter( String Parameter_expression, ITradingProgramState program_state, IExpressionContext expression_context )
		throws Exception
	{
		for( int i = 0; i < m_ParameterFactoryCount; i++ )
		{
			OParameter parameter = m_ParameterFactories[i].getParameter( Parameter_expression, program_state, expression_context );
			if( parameter != null )
			{
				return parameter;
			}
		}
		return null;
	}
}
