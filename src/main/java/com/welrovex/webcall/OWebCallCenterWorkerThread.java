/*
 * Drives a call center: it calls the center's run method repeatedly, pausing up to 100 ms on the
 * center's monitor between calls. It exits once the center's worker thread ID no longer matches
 * its own.
 */
package com.welrovex.webcall;

public class OWebCallCenterWorkerThread extends Thread {
	
	OWebCallCenter m_WebCallCenter;
	
	long m_ThreadID;
	
	public OWebCallCenterWorkerThread(OWebCallCenter webcallcenter, long threadid)
	{
		m_WebCallCenter = webcallcenter;
		
		m_ThreadID = threadid;
	}
	
	public void run()
	{
		while (m_WebCallCenter.getWorkerThreadID() == m_ThreadID)
		{
			m_WebCallCenter.run();
			
    		try
    		{
    			synchronized (m_WebCallCenter)
    			{
    				m_WebCallCenter.wait(100);
    			}
    		}
    		catch (InterruptedException e)
    		{
    			
    		}
		}
		
		System.out.println("Thread done");
	}

}
