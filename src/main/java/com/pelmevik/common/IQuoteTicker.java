package com.pelmevik.common;

/**
 * Quote tickers acquire quotes for tradables. This abstraction is introduced
 * so that the refreshing frequency and the source can be decoupled from the
 * other parts of the trading program.
 */
public interface IQuoteTicker extends IXMLEntity
{
	/**
	 * Init instance without loading from XML
	 */
	public void initInstance(
			String quote_ticker_name,
			ITradingProgramState runtime_state,
			IExpressionContext exc ) ;


	/**
	 * Only resolve dependencies of the quote ticker
	 */
	public void resolveExpressionReferences() ;

	/**
	 * @return	The expression of this quote ticker  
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
	 * Delivers quotes to the given trading program
	 * @param quant	The trading program
	 */
	public void deliverQuotes( OTradingProgram quant ) ;
}
