/*
 * Process-wide ordered list of tradable factories, used to turn an expression into the first
 * OTradable that any factory produces.
 */
package com.pelmevik.common;

public class OTradableRegistry
{
	static OTradableRegistry g_Instance;
	
	public static OTradableRegistry getInstance()
	{
		if (g_Instance==null) g_Instance = new OTradableRegistry();
		return g_Instance;
	}
	
	ITradableFactory[] m_TradableFactories = new ITradableFactory[16];
	int m_TradableFactoryCount;

	public OTradableRegistry()
	{
	}
	
	public void addTradableFactory(ITradableFactory factory)
	{
		// A full array grows by 16 slots: adding the 17th factory copies 16 entries into a 32-slot
		// array.
		if (m_TradableFactoryCount==m_TradableFactories.length)
		{
			ITradableFactory[] factories = new ITradableFactory[m_TradableFactoryCount + 16];
			System.arraycopy(m_TradableFactories, 0, factories, 0, m_TradableFactoryCount);
			m_TradableFactories = factories;
		}
		
		m_TradableFactories[m_TradableFactoryCount] = factory;
		m_TradableFactoryCount++;
	}
	
	/**
	 * Factories are asked in the order they were added; the first non-null result wins, and null
	 * means no factory recognised the expression.
	 */
	public OTradable getTradable(String Tradable_expression, ITradingProgramState program_state, IExpressionContext expression_context) throws Exception
	{
		for (int i=0; i < m_TradableFactoryCount; i++)
		{
			OTradable tradable = m_TradableFactories[i].getTradable(Tradable_expression, program_state, expression_context);
			if (tradable != null) return tradable;
		}
		
		return null;
	}	
}
