/*
 * Routes incoming quote ticks to one live tape source per tradable id. registerSolleRenInstance
 * creates or reuses a source for each tradable the instance lists, stores the sources on the
 * instance, then subscribes the instance to the service. The map holds sources only weakly, so a
 * source survives only while something else holds it. Once a source is collected, onQuotes
 * silently drops that tradable's quotes until a later registration creates a new one.
 * listSubscribedTradables returns the empty array set in the constructor.
 */
package com.pelmevik.tape;

import com.pelmevik.belbera.IBelberaServiceSubscriber;
import com.pelmevik.belbera.OBelberaService;
import com.pelmevik.common.OPelmeVikRuntime;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class OMasterLiveTape implements IBelberaServiceSubscriber
{
	HashMap<Integer, WeakReference> m_LiveTapesByTradable;
	int[] m_SubscribedTradables;
	
	public OMasterLiveTape()
	{
		m_SubscribedTradables = new int[0];
		m_LiveTapesByTradable = new HashMap<Integer, WeakReference>();
	}
	
	public synchronized void registerSolleRenInstance(OSolleRenInstance tape_instance)
	{
		int[] tradables = tape_instance.listSubscribedTradables();
		// The instance holds every source it reads, as the map holds them only weakly.
		tape_instance.m_LiveTapeSources = new OLiveTapeSource[tradables.length];
		for(int i=0; i<tradables.length; i++)
		{
			OLiveTapeSource src = null;
			WeakReference weakref = m_LiveTapesByTradable.get(new Integer(tradables[i]));
			if(weakref == null)
			{
				src = new OLiveTapeSource(OPelmeVikRuntime.getInstance().getLiveTapeSourceManager());
				weakref = new WeakReference(src);
				m_LiveTapesByTradable.put(new Integer(tradables[i]), weakref);
			}
			else
			{
				// An entry whose source was collected is replaced by a new source under the same
				// key.
				src = (OLiveTapeSource)weakref.get();
				if(src == null)
				{
					src = new OLiveTapeSource(OPelmeVikRuntime.getInstance().getLiveTapeSourceManager());
					weakref = new WeakReference(src);
					m_LiveTapesByTradable.put(new Integer(tradables[i]), weakref);
				}
			}
			
			// m_Source ends up as the source of the last listed tradable.
			tape_instance.m_Source = src;
			tape_instance.m_LiveTapeSources[i] = src;
		}
		
		OBelberaService.getInstance().subscribeService(tape_instance);
	}
	
	public synchronized int[] listSubscribedTradables()
	{
		return m_SubscribedTradables;
	}
	
	public boolean wantsQuotes()
	{
		return true;
	}
	
	public synchronized void onQuotes(int quotecount, long[] quotes)
	{
		for(int i=0; i<quotecount; i++)
		{
			long quote = quotes[i];
			// The tradable id is bits 32 to 55: shifted down, cast to int and masked to 24 bits.
			// Example: a high word of 0x0500002A gives id 42.
			int tradableid = (int)(quote >> 32) & 0x00FFFFFF;
			
			OLiveTapeSource live_tape_source = getLiveTapeSource(tradableid);
			if(live_tape_source != null)
			{
				live_tape_source.receiveQuote(quote);
			}
		}
	}
	
	/**
	 * Called from onQuotes while the same monitor is held, which the reentrant lock allows.
	 */
	private synchronized OLiveTapeSource getLiveTapeSource(int tradableid) 
	{
		WeakReference weakref = m_LiveTapesByTradable.get(new Integer(tradableid));
		if(weakref == null)
			return null;
		return (OLiveTapeSource)weakref.get();
	}
}
