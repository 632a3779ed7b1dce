/*
 * Describes what an expression context offers: it names each kind of entity it holds, such as
 * parameters, tradables, tickers, tapes, streams, indicators, advisers and logs. It returns the
 * text of a named expression and lists, per entity kind, the names that an expression needs. It
 * also maps a name to the class that implements that entity. Each class lookup throws
 * ClassNotFoundException when the lookup fails.
 */
package com.pelmevik.common;

public interface IExpressionContext
{
	//--------------------------------------------------------------
	// Enumeration of entities present by this expression context
	//--------------------------------------------------------------

	public String[] listParameterNames();
	public String[] listTradableNames();
	public String[] listQuoteTickerNames();
	public String[] listSolleRenNames() ;
	public String[] listQuoteStreamNames() ;
	public String[] listIndicatorNames() ;
	public String[] listTradingAdviserNames() ;
	/**
	 * Unlike the surrounding methods, this returns a single trader name rather than an array.
	 */
	public String getTraderName() ;
	public String[] listTradingLogNames() ;

	//--------------------------------------------------------------
	// Load named expressions and get their requirements
	//--------------------------------------------------------------

	public String getNamedExpression( String name ) ;
	
	/**
	 * Each method takes expression text, such as that returned by getNamedExpression, and returns
	 * the names of one entity kind it refers to.
	 */
	public String[] listRequiredParameters( String expression );
	public String[] listRequiredTradables( String expression );
	public String[] listRequiredQuoteTickers( String expression );
	public String[] listRequiredQuoteTapes( String expression );
	public String[] listRequiredQuoteStreams( String expression );
	public String[] listRequiredIndicators( String expression );
	public String[] listRequiredTradingAdvisers( String expression );

	//--------------------------------------------------------------
	// Find entity class with given name
	//--------------------------------------------------------------
	
	public Class getQuoteTickerClass( String tickername ) throws ClassNotFoundException ;
	public Class getSolleRenClass( String tapename ) throws ClassNotFoundException ;
	public Class getQuoteStreamClass( String streamname ) throws ClassNotFoundException ;
	public Class getIndicatorClass( String indicatorname ) throws ClassNotFoundException ;
	public Class getTradingAdviserClass( String adviser ) throws ClassNotFoundException ;
	public Class getTraderClass( String traderclassname ) throws ClassNotFoundException ;
	public Class getTradingLogClass( String tradinglogclassname ) throws ClassNotFoundException ;
}
