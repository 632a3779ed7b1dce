/*
 * Trader entity that lists its expression's dependencies and, given a timestamp, decides positions
 * through three pairs of id and quantity arrays.
 */
package com.pelmevik.common;

public interface ITrader extends IXMLEntity
{
	public void initInstance( String name, ITradingProgramState state, IExpressionContext exc ) ;
	public void resolveExpressionReferences() ;
	public String getExpression() ;

	public String[] listRequiredParameters() ;
	public String[] listRequiredTradables() ;
	public String[] listRequiredQuoteTickers() ;
	public String[] listRequiredQuoteTapes() ;
	public String[] listRequiredQuoteStreams() ;
	public String[] listRequiredIndicators() ;
	public String[] listRequiredTradingAdvisors() ;

	/**
	 * The arrays come in int and double pairs, one pair each for long, short and close.
	 */
	public void decideNewPositions(
			long timestamp,
			int[] trad_long,
			double[] quan_long,
			int[] trad_short,
			double[] quan_short, 
			int[] trad_close,
			double[] quan_close ) ;
}
