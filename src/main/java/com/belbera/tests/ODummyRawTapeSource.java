/*
 * Test tick source that, once started, writes 100 consecutive counter values to the raw tape
 * writer each time the wall-clock millisecond changes, on its own thread until shutDown.
 */
package com.belbera.tests;

import com.belbera.rawtape.IRawTapeSource;
import com.belbera.rawtape.IRawTapeWriter;

public class ODummyRawTapeSource implements IRawTapeSource, Runnable
{
	IRawTapeWriter m_RawTapeWriter;
	boolean m_Live = true;
	
	public void start (IRawTapeWriter writer)
	{
		m_RawTapeWriter = writer;
		
		Thread t = new Thread (this);
		t.start ();
	}
	
	public synchronized void shutDown ()
	{
		m_Live = false;
	}
	
	synchronized boolean isLive ()
	{
		return m_Live;
	}
	
	public void run ()
	{
		long last_write = System.currentTimeMillis ();		
		
		int dummy_counter = 0;
		while (isLive ())
		{
			long now = System.currentTimeMillis ();
			// The loop does not sleep; one burst per new millisecond caps output near 100,000
			// ticks a second.
			if (now != last_write)
			{
				for (int i=0; i<100; i++)
				{
					m_RawTapeWriter.writeTick (dummy_counter);
					dummy_counter++;
				}
				
				last_write = now;
			}
		}
	}

}
