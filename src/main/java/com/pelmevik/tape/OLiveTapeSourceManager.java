/*
 * Runs a background loop, started by init on a new thread, until shutDown clears m_Live. About
 * every 100 ms it scans the registered sources from last to first, drops entries whose source has
 * been garbage-collected, and flushes those whose flag is set. The list is locked only for each
 * access, so sources can register during a pass. Scanning backwards keeps the remaining indices
 * valid after a removal, and new entries are appended beyond the scanned range.
 */
package com.pelmevik.tape;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class OLiveTapeSourceManager implements Runnable
{
	boolean m_Live = true;
	LinkedList<WeakReference<OLiveTapeSource>> m_LiveTapeSources;
	int m_ThreadCount = 1;
	
	public OLiveTapeSourceManager()
	{
		m_LiveTapeSources = new LinkedList<WeakReference<OLiveTapeSource>>();
	}
	
	public void addLiveTapeSource(OLiveTapeSource source)
	{
		synchronized(m_LiveTapeSources)
		{
			m_LiveTapeSources.add(new WeakReference<OLiveTapeSource>(source));
		}
	}
	
	public void init()
	{
		Thread t = new Thread(this);
		t.start();
	}
	
	public synchronized boolean isLive()
	{
		return m_Live;
	}
	
	public synchronized void shutDown()
	{
		m_Live = false;
	}
	
	public void run()
	{
		while(isLive())
		{
			int n;
			synchronized(m_LiveTapeSources) { n = m_LiveTapeSources.size(); }
			for(int i=n-1; i>=0; i--)
			{
				WeakReference<OLiveTapeSource> weakref;
				synchronized(m_LiveTapeSources) { weakref = m_LiveTapeSources.get(i); }
				OLiveTapeSource src = weakref.get();
				if(src == null)
				{
					synchronized(m_LiveTapeSources) { m_LiveTapeSources.remove(i); }
				}
				else
				{
					if(src.getFlush())
						src.flush();
				}
			}
			
			try
			{
				synchronized(this)
				{
					// The monitor must be held to wait. An interrupt only ends the wait early; a
					// shutdown is seen at the next isLive check.
					wait(100);
				}
			}
			catch(InterruptedException _x)
			{
				
			}
		}
	}
}
