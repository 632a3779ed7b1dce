package com.pelmevik.common;

/**
 * Indicators are named expressions containing variables (parameters or tradables)
 * that can filled on an entity.
 * @see IQuoteTicker
 * @see ISolleRen
 * @see IQuoteStream
 * @see IIndicator
 * @see ITradingAdviser
 * @see ITrader
 * @see ITradingLog
 */
public interface IIndicator extends IXMLEntity
{
	/**
	 * Init without loading from XML
	 */
	public void initInstance(
			String name, ITradingProgramState state, IExpressionContext exc ) ;

	/**
	 * Only resolve dependencies of the indicator
	 */
	public void resolveExpressionReferences() ;

	/**
	 * @return	The expression of this indicator  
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

	// Type and value of the indicator at a given timestamp
	public int getValueType() ;
	/**
	 * Which of the two getters applies is selected by getValueType().
	 */
	public int getValueAsInt( long timestamp ) ;
	public double getValueAsReal( long timestamp ) ;
}
