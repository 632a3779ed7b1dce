/*
 * Base agent that takes requests one at a time from its own persistent request queue and records
 * how each one ended. getNextRequest caches the current request and its reply path.
 * setCurrentReplyStatus then writes a status for that cached request, so it must follow a
 * successful getNextRequest. The live flag is synchronized so other threads, such as the manager
 * during shutdown, can read and clear it.
 */
package com.welrovex.agent;

public class OAgent
{
	boolean m_Live;
	
	String m_CurrentRequest;
	
	String m_CurrentReplyPath;
	
	OAgentRequestQueue m_AgentRequestQueue;
	
	public OAgent() throws Exception
	{
		m_AgentRequestQueue = new OAgentRequestQueue( this );
	}
	
	public void init() throws Exception
	{
		
	}
	
	/**
	 * The queue uses this as its cap on how many unreplied requests it keeps in memory.
	 */
	public int getRequestQueueSize()
	{
		return 4096;
	}
	
	public OAgentRequestQueue getRequestQueue() throws Exception
	{
		return m_AgentRequestQueue;
	}
	
	public String getNextRequest() throws Exception
	{
		if( !m_AgentRequestQueue.hasNextRequest() )
		{
			return null;
		}
		m_CurrentRequest = m_AgentRequestQueue.getNextRequest();
		m_CurrentReplyPath = m_AgentRequestQueue.getReplyPath( m_CurrentRequest );
		return m_CurrentRequest;
	}
	
	public String getCurrentReplyPath( )
	{
		return m_CurrentReplyPath;
	}
	
	public void setCurrentReplyStatus( EAgentRequestStatus status ) throws Exception
	{
		m_AgentRequestQueue.setReplyStatus( m_CurrentRequest , status );
	}
	 
	public synchronized boolean isLive()
	{
		return m_Live;
	}
	
	public synchronized void setLive( boolean live )
	{
		m_Live = live;
	}
	
	public void waitForRequest()
	{
		if( !m_AgentRequestQueue.hasNextRequest() )
		{
			try
			{
				synchronized (this) {
					wait( 1000 );					
				}
			} 
			catch ( InterruptedException e) 
			{
				;
			}
		}
	}
}
