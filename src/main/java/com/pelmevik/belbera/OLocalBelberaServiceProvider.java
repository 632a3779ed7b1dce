/*
 * Provider whose updateQuoteList ignores the tradables it gets and sends nothing.
 */
package com.pelmevik.belbera;

public class OLocalBelberaServiceProvider extends OBelberaServiceProvider
{
	public void updateQuoteList( int[] tradables ) throws Exception
	{
		
	}

}
