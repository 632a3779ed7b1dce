/*
 * Pool of session worker threads that grows on demand: an idle thread is reused when one exists,
 * otherwise a new one is started. Threads rejoin the idle list when their session ends. Shutdown
 * comes from an explicit call or from an ON_SERVER_END or ON_SERVER_SHUTDOWN_SIGNAL event; idle
 * threads stop at once, busy ones when they return.
 */
package com.welrovex.server;

import java.util.ArrayList;

public class OSessionThreadPool implements IServerEventListener
{
	public OServer					 m_Server;
	private boolean					 m_ShutDownFlag;
	private ArrayList				 m_IdleThreads  = new ArrayList();
	
	public OSessionThreadPool(OServer p_server) {
		m_Server = p_server;
		// Subscribing in the constructor lets shutdown events reach the pool.
		m_Server.addEventListener(this);
	}
	
	public synchronized OSessionThread getNextSessionThread() {
		// After shutdown no thread is handed out, and callers receive null.
		if (m_ShutDownFlag) return null;
		
		if (m_IdleThreads.size()>0) {
			OSessionThread thread = (OSessionThread)m_IdleThreads.remove(0);
			return thread;
		}
		else {
			OSessionThread thread = new OSessionThread(this);
			thread.start();
			return thread;
		}
	}
	
	public synchronized void onThreadReturn(OSessionThread thread) {
		// A thread returning after shutdown is stopped and not kept.
		if (m_ShutDownFlag) thread.shutDown();
		else m_IdleThreads.add(thread);
	}
	
	public synchronized void shutDown() {
		m_ShutDownFlag = true;
		int n = m_IdleThreads.size();
		for (int i=0; i<n; i++) {
			OSessionThread thread = (OSessionThread)m_IdleThreads.get(i);
			thread.shutDown();
		}
	}
	
	public synchronized void onServerEvent(OServerEvent p_event) throws Exception {
		int eventtype = p_event.m_Type;
		switch (eventtype) {
			case OServerEvent.ON_SERVER_END:
			case OServerEvent.ON_SERVER_SHUTDOWN_SIGNAL:
				shutDown();
		}
	}		
}
