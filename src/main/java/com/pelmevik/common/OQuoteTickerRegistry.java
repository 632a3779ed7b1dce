/*
 * Keeps quote ticker factories in the order they were added and turns a ticker expression into a
 * ticker by trying each factory in turn, returning the first non-null result, or null if none
 * matches or none is registered.
 */
package com.pelmevik.common;

public class OQuoteTickerRegistry {
	
	static OQuoteTickerRegistry g_Instance;

	/**
	 * Unsynchronized lazy creation on first use; the public constructor still allows separate
	 * registries.
	 */
	public static OQuoteTickerRegistry getInstance(){
		if(g_Instance == null)
			g_Instance = new OQuoteTickerRegistry();
		return g_Instance;}
	
	IQuoteTickerFactory[] m_QuoteTickerFactories;
	int m_QuoteTickerFactoryCount;
	
	public OQuoteTickerRegistry(){
		m_QuoteTickerFactories = new IQuoteTickerFactory[16];
	}
	
	public void addQuoteTickerFactory(IQuoteTickerFactory factory){
		if(m_QuoteTickerFactoryCount == m_QuoteTickerFactories.length){
			IQuoteTickerFactory[] factories_new = new IQuoteTickerFactory[m_QuoteTickerFactoryCount+16];
			System.arraycopy(m_QuoteTickerFactories, 0, factories_new, 0, m_QuoteTickerFactoryCount);
			m_QuoteTickerFactories = factories_new;
		}
		m_QuoteTickerFactories[m_QuoteTickerFactoryCount] = factory;
		++m_QuoteTickerFactoryCount;
	}
	
	public IQuoteTicker getQuoteTicker(
		String QuoteTicker_expression,
		ITradingProgramState program_state,
		IExpressionContext expression_context )
	throws Exception{
		// An exception thrown by any factory ends the search and reaches the caller.
		for(int i=0; i<m_QuoteTickerFactoryCount; ++i){
			IQuoteTicker quoteticker = m_QuoteTickerFactories[i].getQuoteTicker(
				QuoteTicker_expression, 
				program_state, 
				expression_context );
			if(quoteticker != null)
				return quoteticker;
		}
		return null;
	}
}
