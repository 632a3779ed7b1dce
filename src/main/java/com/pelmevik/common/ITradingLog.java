package com.pelmevik.common;

/**
 * The widest dependency set of all entities, since it may also require trading advisers.
 */
public interface ITradingLog extends IXMLEntity
{
	/**
	 * Init without loading from XML
	 */
	public void initInstance(
					String name,
					ITradingProgramState runtime_state,
					IExpressionContext exc ) ;

	/**
	 * @return	The expression of this trading log  
	 */
	public String getExpression() ;
	
	/**
	 * @return	A list of parameter names
	 */
	public String[] listRequiredParameters() ;
	
	/**
	 * @return	A list of tradable names
	 */
	public String[] listRequiredTradables() ;
	
	/**
	 * @return	A list of quote ticker names
	 */
	public String[] listRequiredQuoteTickers() ;
	
	/**
	 * @return	A list of quote tape names
	 */
	public String[] listRequiredQuoteTapes() ;

	/**
	 * @return	A list of quote stream names
	 */
	public String[] listRequiredQuoteStreams() ;
	
	/**
	 * @return	A list of indicator names
	 */
	public String[] listRequiredIndicators() ;
	
	/**
	 * @return	A list of trading adviser names
	 */
	public String[] listRequiredTradingAdvisers() ;

	/**
	 * Only resolve dependencies of the trading log
	 */
	public void resolveExpressionReferences() ;
	
	/**
	 * @return	The type of the log value
	 */
	public int getValueType() ;

    /**
     * @param timestamp		The value timestamp
     * @return				The value
     */
	public int getValueAsInt( long timestamp ) ;

    /**
     * @param timestamp		The value timestamp
     * @return				The value
     */
	public double getValueAsReal( long timestamp ) ;
}
