package com.pelmevik.ticker;

import com.pelmevik.belbera.IBelberaServiceSubscriber;

/**
 * The runtime's live ticker on the Belbera quote bus, beside OMasterLiveTape. It subscribes no
 * tradables of its own, and no quote ticker reads from it: the quotes it is handed are dropped.
 */
public class OMasterLiveTicker implements IBelberaServiceSubscriber
{
	int[] m_SubscribedTradables = new int[0];

	public synchronized int[] listSubscribedTradables()
	{
		return m_SubscribedTradables;
	}

	public boolean wantsQuotes()
	{
		return true;
	}

	public void onQuotes(int quotecount, long[] quotes)
	{
	}
}
