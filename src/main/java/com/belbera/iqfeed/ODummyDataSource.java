package com.belbera.iqfeed;

import com.belbera.rawtape.IRawTapeSource;
import com.belbera.rawtape.IRawTapeWriter;

/**
 * Source that produces no ticks; start() ignores the writer.
 */
public class ODummyDataSource  implements IRawTapeSource, Runnable {

	// - Private Data -----------------------------------------
	boolean m_Live;
	
	public ODummyDataSource()
	{

	}
	


	// - - IRawTapeSource Implementation ----------------------
	public void run() 
	{
		// m_Live defaults to false and nothing here sets it true, so run() disconnects and returns
		// on its first pass.
		while (true) 
		{
			if ( ! isLive() )
			{
				disconnect();
				return;					
			}	
			idle(10);
		}
	}
	
		public void start(IRawTapeWriter writer) 
	{
		
	}
	
		public void shutDown() 
	{
		m_Live = false;
	}

	
	// - Private Implementation -------------------------------
	
	
	
	/**
	 * Are we still live?
	 * 
	 * @return Returns the live.
	 */
	boolean isLive() 
	{
		return m_Live;
	}
	
	/**
	 * called when the source is no longer live; only reports the disconnect
	 */
	void disconnect()
	{
		System.err.println("TO disconnect");
	}
	
	/**
	 * wait time milliseconds in the idle loop
	 * 
	 * @param time
	 */
	public void idle(long time)
	{
		// wait() needs this monitor. Nothing calls notify, so this pauses up to time ms, and an
		// interrupt ends it early.
		synchronized(this)
		{
			try
			{
				this.wait(time);
			}
			catch (InterruptedException stopTheClock){}
		}
	}
	

	
}
