package com.pelmevik.common;

/**
 * An instance of this interface represents a timeseries by means of
 * a list of available values which is typically defined by a function
 * of
 * <ul>
 * <li>Exogenous parameters 
 * <li>Tradables (Equity, Forex, Future, etc.)
 * <li>Quote tickers that are attached to these tradables
 * </ul>
 * 
 * @see IQuoteStream
 * @see IQuoteTicker
 * @see ITradingAdviser
 */
public interface ISolleRen extends IXMLEntity
{
    /**
     * Initialize without loading from XML file
     * 
     * @param quote_tape_name The name of the quote tape
     * @param runtime_state The trading program state
     * @param exc Expression context
     */
	public void initInstance(
			String quote_tape_name,
			ITradingProgramState runtime_state,
			IExpressionContext exc ) ;

	/**
	 * Only resolve dependencies of the quote tape
	 */
	public void resolveExpressionReferences() ;

	/**
	 * @return	The expression of this quote tape  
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
	 * Called when a new tick has arrived
	 * @param tick	The new tick
	 */
	public void onQuoteTick( long tick ) ;
	
	/**
	 * @param tickerid	The quote ticker id
	 * @param desired_index	The index of the first value to read
	 * @param count	The number of values to read
	 * @param out_buffer	The buffer receiving the values
	 * @param out_offset	The offset in out_buffer
	 * @return	Number of quotes retrieved
	 */
	public int readValues( int tickerid, int desired_index, int count,
			long[] out_buffer, int out_offset ) ;
}
