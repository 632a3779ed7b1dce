/*
 * Runtime state of a trading program: it resolves entity names to integer ids and exposes each
 * kind's current values as arrays, while readSolleRenValues reads a tape's values by its id.
 */
package com.pelmevik.common;

public interface ITradingProgramState
{
	public int resolveParameterID( String name ) ;
	public int resolveQuoteTickerID( String name ) ;
	public int resolveSolleRenID( String name ) ;
	public int resolveQuoteStreamID( String name ) ;
	public int resolveIndicatorID( String name ) ;
	public int resolveTradingAdvisorID( String name ) ;
	public int resolveTradingLogID( String name ) ;

	public double[] getParameterValueAsReal() ;
	public int[] getParameterValueAsInt() ;
	public String[] getParameterValueAsString() ;

	/**
	 * Takes the same arguments as ISolleRen.readValues, plus the id of the tape to read.
	 */
	public int readSolleRenValues( int quote_tape_id, int tickerid,
			int desired_index, int count, long[] out_buffer, int out_offset ) ;

	/**
	 * Quote streams, indicators, advisors and logs each expose both a real and an int array, and
	 * parameters also add a string array.
	 */
	public double[] getQuoteStreamValueAsReal() ;
	public int[] getQuoteStreamValueAsInt() ;

	public double[] getIndicatorValueAsReal() ;
	public int[] getIndicatorValueAsInt() ;

	public double[] getTradingAdvisorValueAsReal() ;
	public int[] getTradingAdvisorValueAsInt() ;
	
	public double[] getTradingLogValueAsReal() ;
	public int[] getTradingLogValueAsInt() ;
}
