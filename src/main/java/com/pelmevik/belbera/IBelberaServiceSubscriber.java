package com.pelmevik.belbera;

/**
 * Components fed by OBelberaService. It holds them only through weak references, so each caller
 * must keep its own strong reference to stay subscribed.
 */
public interface IBelberaServiceSubscriber
{
	/**
	 * @return	An array of tradables to be updated
	 */
	public int[] listSubscribedTradables();

	/**
	 * @return	True, if this component wants quote updates
	 */
	public boolean wantsQuotes();
	
	/**
	 * This method is called by the service class whenever new quotes are available
	 * @param quotecount Number of quotes
	 * @param quotes A 64-bit integer array of quotes
	 */
	public void onQuotes( int quotecount, long[] quotes ) ;

}
