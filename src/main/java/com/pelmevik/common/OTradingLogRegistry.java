/*
 * Keeps a single shared list of trading-log factories and returns the log from the first factory,
 * in registration order, that produces one for an expression.
 */
package com.pelmevik.common;

public class OTradingLogRegistry
{
	static OTradingLogRegistry g_Instance;
	
	public static OTradingLogRegistry getInstance()
	{
		if(g_Instance==null)
			g_Instance=new OTradingLogRegistry();

		return g_Instance;
	}
	
	ITradingLogFactory[] m_TradingLogFactories=new ITradingLogFactory[16];
	int m_TradingLogFactoryCount;
	
	public void addTradingLogFactory(ITradingLogFactory factory)
	{		
		// Capacity starts at 16 and grows by 16 at a time, copying only the filled slots.
		if(m_TradingLogFactoryCount==m_TradingLogFactories.length)
		{
			ITradingLogFactory[] factories=new ITradingLogFactory[m_TradingLogFactoryCount+16];
			System.arraycopy(m_TradingLogFactories, 0, factories, 0, m_TradingLogFactoryCount);
			m_TradingLogFactories=factories;
		}
		
		m_TradingLogFactories[m_TradingLogFactoryCount]=factory;
		m_TradingLogFactoryCount++;
	}
	
	public ITradingLog getTradingLog(String TradingLog_expression,ITradingProgramState program_state,IExpressionContext expression_context) throws Exception
	{
		for (int i=0;i<m_TradingLogFactoryCount;i++)
		{
			ITradingLog log=m_TradingLogFactories[i].getTradingLog(TradingLog_expression,program_state,expression_context);

			if(log!=null)
				return log;
		}

		// Reached when every factory returns null, including when none is registered.
		return null;
	}
}
