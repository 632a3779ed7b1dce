/*
 * Base type for quote sources; OBelberaService passes it tradables on the exchanges it reported.
 */
package com.pelmevik.belbera;

public abstract class OBelberaServiceProvider
{
	public abstract void updateQuoteList( int[] tradables ) throws Exception ;
}
