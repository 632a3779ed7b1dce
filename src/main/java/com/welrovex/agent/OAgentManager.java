/*
 * Keeps one process-wide registry of agents, looked up by canonical class name and created on
 * demand by reflection while the manager is live. shutDown clears the live flag on the manager and
 * on every registered agent. waitShutDown then polls once a second until removeAgent has emptied
 * the registry.
 */
package com.welrovex.agent;

import java.util.ArrayList;

public class OAgentManager
{
	static OAgentManager g_Instance;
	boolean m_Live;
	
	public static OAgentManager getInstance()
	{
		if( g_Instance == null )
		{
			g_Instance = new OAgentManager();
		}
		return g_Instance;
	}
	
	ArrayList <OAgent> m_Agents;
	
	public OAgentManager()
	{
		m_Agents = new ArrayList<OAgent>();
		m_Live = true;
	}
		
	public OAgentRequestQueue getAgentRequeustQueue( String classname ) throws Exception
	{
		OAgent agent = getAgent( classname );
		return agent.getRequestQueue();
	}
	
	synchronized OAgent getAgent( String classname ) throws Exception
	{
		OAgent agent = null;
		for( int i = 0; i < m_Agents.size(); i++)
		{
			agent = m_Agents.get( i );
			if( agent.getClass().getCanonicalName().equals( classname ) )
			{
				return agent;
			}
		}
		// After shutDown no new agents are created, so an unknown class name yields null, as does
		// any failure to load, instantiate or init the class.
		if( m_Live )
		{
			try
			{
				Class srvcls = Class.forName( classname );
				agent = (OAgent)srvcls.newInstance();
				agent.init();
				m_Agents.add( agent );
				return agent;
			}
			catch ( Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return null;	
	}
	
	public synchronized void shutDown()
	{
		m_Live = false;
		int agentcount = m_Agents.size();
		for( int i = 0 ; i < agentcount; i++)
		{
			m_Agents.get( i ).setLive( false );
		}
	}
	
	public void waitShutDown()
	{
		while( !isEmpty() )
		{
			try
			{
				synchronized ( this )
				{
					wait( 1000 );
				}
			}
			catch ( InterruptedException ex )
			{
				;
			}
		}
	}
	private synchronized boolean isEmpty()
	{
		return m_Agents.isEmpty();
	}
	
	public synchronized void removeAgent( OAgent agent )
	{
		m_Agents.remove( agent );
	}
}
