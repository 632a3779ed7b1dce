/*
 * Keeps quote stream factories in an ordered list and resolves an expression by asking them in the
 * order they were added; the first non-null stream wins, and null means no factory returned one.
 */
package com.pelmevik.common;

public class OQuoteStreamRegistry {
	
	static OQuoteStreamRegistry g_Instance;

	/**
	 * The instance is created on the first call; the constructor stays public, so other registries
	 * can exist beside this one.
	 */
	public static OQuoteStreamRegistry getInstance(){
		if(g_Instance == null)
			g_Instance = new OQuoteStreamRegistry();
		return g_Instance;}
	
	IQuoteStreamFactory[] m_QuoteStreamFactories;
	int m_QuoteStreamFactoryCount;
	
	public OQuoteStreamRegistry(){
		m_QuoteStreamFactories = new IQuoteStreamFactory[16];
	}
	
	public void addQuoteStreamFactory(IQuoteStreamFactory factory){
		// Grows by 16 slots when full: adding the 17th factory copies the 16 existing entries into
		// a 32-slot array, keeping their order.
		if(m_QuoteStreamFactoryCount == m_QuoteStreamFactories.length){
			IQuoteStreamFactory[] factories_new = new IQuoteStreamFactory[m_QuoteStreamFactoryCount+16];
			System.arraycopy(m_QuoteStreamFactories, 0, factories_new, 0, m_QuoteStreamFactoryCount);
			m_QuoteStreamFactories = factories_new;
		}
		m_QuoteStreamFactories[m_QuoteStreamFactoryCount] = factory;
		++m_QuoteStreamFactoryCount;
	}
	
	public IQuoteStream getQuoteStream(
		String QuoteStream_expression,
		ITradingProgramState program_state,
		IExpressionContext expression_context )
	throws Exception{
		for(int i=0; i<m_QuoteStreamFactoryCount; ++i){
			IQuoteStream quotestream = m_QuoteStreamFactories[i].getQuoteStream(
				QuoteStream_expression, 
				program_state, 
				expression_context );
			if(quotestream != null)
				return quotestream;
		}
		return null;
	}
}
