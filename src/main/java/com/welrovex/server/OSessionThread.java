/*
 * Worker thread from OSessionThreadPool: it waits until runServerSession hands it a session, runs
 * that session on this thread, clears it and returns itself to the pool. shutDown sets the flag
 * and wakes the thread so the loop ends.
 */
package com.welrovex.server;

public class OSessionThread extends Thread
{
	OSessionThreadPool	 m_SessionThreadPool;
	boolean				 m_ShuttingDown;
	OServerSession		 m_ServerSession;
	
	public OSessionThread(OSessionThreadPool p_pool) {
		m_SessionThreadPool = p_pool;
		m_ShuttingDown = false;
		m_ServerSession = null;
	}
	
	private synchronized boolean getShutDownFlag() { return m_ShuttingDown; }
	
	public synchronized void shutDown() { m_ShuttingDown = true; notify(); }
	
	public synchronized void runServerSession(OServerSession p_session) { 
		m_ServerSession = p_session; 
		// Wakes a thread parked in yieldTime so the session starts at once.
		notify(); 
	}

	private synchronized void yieldTime() {
		// The 10-second wait only bounds how often the flag is rechecked; notify ends it early.
		try { wait(10000); } catch (InterruptedException ex) { }
	}
	
	public void run() {	
		m_SessionThreadPool.m_Server.sendEvent(new OServerEvent(this, OServerEvent.ON_SESSIONTHREAD_START, null));

		while (!this.getShutDownFlag()) {
			if (m_ServerSession==null) {
				yieldTime();
			}
			else {
				m_ServerSession.run();
				m_ServerSession = null;
				// The pool either keeps the thread idle for reuse or, after shutdown, calls
				// shutDown on it.
				m_SessionThreadPool.onThreadReturn(this);
			}
		} // while (!getShutDownFlag())

		m_SessionThreadPool.m_Server.sendEvent(new OServerEvent(this, OServerEvent.ON_SESSIONTHREAD_END, null));		
	}	
}
