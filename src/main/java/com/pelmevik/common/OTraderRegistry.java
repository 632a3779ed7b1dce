/*
 * Keeps trader factories in registration order and resolves a trader expression through them.
 */
package com.pelmevik.common;

public class OTraderRegistry
{
	static OTraderRegistry g_Instance;
	
	public static OTraderRegistry getInstance()
	{
		if (g_Instance==null) g_Instance = new OTraderRegistry();
		return g_Instance;
	}
	
	ITraderFactory[] m_TraderFactories = new ITraderFactory[16];
	int m_TraderFactoryCount;

	public OTraderRegistry()
	{
	}
	
	public void addTraderFactory(ITraderFactory factory)
	{
		// Capacity grows in steps of 16 once every slot is used, and existing entries keep their
		// indexes.
		if (m_TraderFactoryCount==m_TraderFactories.length)
		{
			ITraderFactory[] factories = new ITraderFactory[m_TraderFactoryCount + 16];
			System.arraycopy(m_TraderFactories, 0, factories, 0, m_TraderFactoryCount);
			m_TraderFactories = factories;
		}
		
		m_TraderFactories[m_TraderFactoryCount] = factory;
		m_TraderFactoryCount++;
	}
	
	/**
	 * Stops at the first factory that returns a trader. An exception from a factory propagates to
	 * the caller, and later factories are not asked.
	 */
	public ITrader getTrader(String Trader_expression, ITradingProgramState program_state, IExpressionContext expression_context) throws Exception
	{
		for (int i=0; i < m_TraderFactoryCount; i++)
		{
			ITrader trader = m_TraderFactories[i].getTrader(Trader_expression, program_state, expression_context);
			if (trader != null) return trader;
		}
		
		return null;
	}	
}
