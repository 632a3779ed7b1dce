package com.pelmevik.common;

/**
 * It is typically a timeseries derived from another source (i.e. quote tape or another
 * quote stream or even an indicator)
 */
public interface IQuoteStream extends IXMLEntity
{
	/**
	 * Initialize without loading from XML file
 	 */
	public void initInstance(
			String quote_stream_name,
			ITradingProgramState runtime_state,
			IExpressionContext exc ) ;

	/**
	 * Only resolve dependencies of the quote stream
	 */
	public void resolveExpressionReferences() ;

	/**
	 * @return	The expression of this quote stream  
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
	 * @return	A list of quote tape names
	 */
	public String[] listRequiredQuoteTapes() ;
	
	/**
	 * @return	A list of quote ticker names
	 */
	public String[] listRequiredQuoteTickers() ;

	/**
	 * Returns the type of value that is returned by this
	 * quote stream
	 */
	public int getValueType() ;
	
    /**
     * @param timestamp	The timestamp that specifies when the value is requested
     * @return			Integer value of the quote stream at given time  
     */
	public int getValueAsInt( long timestamp ) ;

    /**
     * @param timestamp	The timestamp that specifies when the value is requested
     * @return			Real value of the quote stream at given time  
     */
	public double getValueAsReal( long timestamp ) ;
}
