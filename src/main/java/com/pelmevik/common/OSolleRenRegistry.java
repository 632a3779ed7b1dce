/*
 * Registry of ISolleRen factories that answers getSolleRen by asking each factory in the order
 * added and returning the first non-null ISolleRen, or null when none returns one.
 */
package com.pelmevik.common;

public class OSolleRenRegistry {
	
	static OSolleRenRegistry g_Instance;

	/**
	 * g_Instance is built on the first call only.
	 */
	public static OSolleRenRegistry getInstance(){
		if(g_Instance == null)
			g_Instance = new OSolleRenRegistry();
		return g_Instance;}
	
	ISolleRenFactory[] m_SolleRenFactories;
	int m_SolleRenFactoryCount;
	
	public OSolleRenRegistry(){
		m_SolleRenFactories = new ISolleRenFactory[16];
	}
	
	public void addSolleRenFactory(ISolleRenFactory factory){
		// When every slot is used, the array is replaced by one 16 slots larger with the old
		// entries copied, so order and count are kept.
		if(m_SolleRenFactoryCount == m_SolleRenFactories.length){
			ISolleRenFactory[] factories_new = new ISolleRenFactory[m_SolleRenFactoryCount+16];
			System.arraycopy(m_SolleRenFactories, 0, factories_new, 0, m_SolleRenFactoryCount);
			m_SolleRenFactories = factories_new;
		}
		m_SolleRenFactories[m_SolleRenFactoryCount] = factory;
		++m_SolleRenFactoryCount;
	}
	
	public ISolleRen getSolleRen(
		String SolleRen_expression,
		ITradingProgramState program_state,
		IExpressionContext expression_context )
	throws Exception{
		for(int i=0; i<m_SolleRenFactoryCount; ++i){
			ISolleRen solleren = m_SolleRenFactories[i].getSolleRen(
				SolleRen_expression, 
				program_state, 
				expression_context );
			if(solleren != null)
				return solleren;
		}
		return null;
	}
}
