/*
 * Holds one process-wide list of adviser factories. It resolves an adviser expression by asking
 * each registered factory, in registration order, until one returns a non-null adviser.
 */
package com.pelmevik.common;

public class OTradingAdviserRegistry
{
	static OTradingAdviserRegistry g_Instance;
	
	public static OTradingAdviserRegistry getInstance()
	{
		if(g_Instance==null)
			g_Instance=new OTradingAdviserRegistry();

		return g_Instance;
	}
	
	ITradingAdviserFactory[] m_TradingAdviserFactories=new ITradingAdviserFactory[16];
	int m_TradingAdviserFactoryCount;
	
	public void addTradingAdviserFactory(ITradingAdviserFactory factory)
	{		
		// Grows by 16 slots when full: the 17th registration copies 16 entries into a 32-slot
		// array.
		if(m_TradingAdviserFactoryCount==m_TradingAdviserFactories.length)
		{
			ITradingAdviserFactory[] factories=new ITradingAdviserFactory[m_TradingAdviserFactoryCount+16];
			System.arraycopy(m_TradingAdviserFactories, 0, factories, 0, m_TradingAdviserFactoryCount);
			m_TradingAdviserFactories=factories;
		}
		
		m_TradingAdviserFactories[m_TradingAdviserFactoryCount]=factory;
		m_TradingAdviserFactoryCount++;
	}
	
	public ITradingAdviser getTradingAdviser(String TradingAdviser_expression,ITradingProgramState program_state,IExpressionContext expression_context) throws Exception
	{
		for (int i=0;i<m_TradingAdviserFactoryCount;i++)
		{
			ITradingAdviser adviser=m_TradingAdviserFactories[i].getTradingAdviser(TradingAdviser_expression,program_state,expression_context);
			
			if(adviser!=null)
				return adviser;
		}
		
		// Null means no registered factory recognised the expression.
		return null;
	}
}
