/*
 * Base class for a unit of server work run on a pool thread. run wraps the subclass's main() with
 * start, exception and end events and always closes the connection afterwards. A session can
 * subscribe to server events by type; matching events are queued for it to poll with
 * getNextServerEvent.
 */
package com.welrovex.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class OServerSession extends OSession implements IServerEventListener, Runnable
{
	public OServer m_Server 			= null;
	/**
	 * Null means immediate; otherwise the session waits in the scheduled queue until this time
	 * passes.
	 */
	public Date    m_ScheduledTime;
	protected int[]			 m_InterestedEventTypes;		
	protected ArrayList		 m_EventQueue;
	
	public OServerSession(OServer p_server) {
		m_Server = p_server;
	}
	public void setScheduledTime(Date p_date) {
		m_ScheduledTime = p_date;
	}
	public final void run() {
		if (m_Server!=null) {
			m_Server.sendEvent(new OServerEvent(this, OServerEvent.ON_SESSION_START, null));
		}
		try {
			main();
		}
		catch (Exception exception) {
			exception.printStackTrace();
			if (m_Server!=null) {
				m_Server.sendEvent(new OServerEvent(this, OServerEvent.ON_SESSION_EXCEPTION, exception));
			}
		}
		finally {
			try { close(); } catch (IOException eio) { eio.printStackTrace(); }
			// Unsubscribes the ended session so that it stops collecting events.
			if (m_EventQueue!=null) {
				m_Server.removeEventListener(this);
				m_EventQueue = null;
			}
			if (m_Server!=null) {
				m_Server.sendEvent(new OServerEvent(this, OServerEvent.ON_SESSION_END, null));
			}
		}
	}
	
	public void main() throws Exception { }
	
	public void sendServerEvent(OServerEvent p_event) throws Exception {
		this.m_Server.sendEvent(p_event);
	}
	protected synchronized void setInterestedServerEvents(int[] p_event_types) throws Exception {
		m_InterestedEventTypes = p_event_types;
		// Registers with the server only once; later calls just replace the type filter.
		if ((m_EventQueue==null)&&(m_Server!=null)) {
			m_EventQueue = new ArrayList();
			m_Server.addEventListener(this);
		}
	}
	
	/**
	 * Called on the broadcasting thread; break keeps a type listed twice from queuing the event
	 * twice.
	 */
	public synchronized void onServerEvent(OServerEvent p_event) throws Exception {
		if (m_InterestedEventTypes==null) return;
		int eventtype = p_event.m_Type;
		for (int i=0; i<m_InterestedEventTypes.length; i++) {
			if (eventtype==m_InterestedEventTypes[i]) {
				m_EventQueue.add(p_event);
				break;
			}
		}
	}
	
	/**
	 * Returns the oldest queued event, or null if none is queued or the session never subscribed.
	 */
	protected synchronized OServerEvent getNextServerEvent() throws Exception {
		if ((m_EventQueue!=null)&&(m_EventQueue.size()>0)) {
			return (OServerEvent)m_EventQueue.remove(0);
		}
		return null;
	}
}
