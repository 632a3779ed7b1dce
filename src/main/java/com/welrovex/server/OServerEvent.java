/*
 * Carries one server notification: a numeric m_Type and an optional m_Content payload, with the
 * sender as the EventObject source. Type codes are grouped by hundreds: 1xx for the server, 2xx
 * for listeners, 3xx for session threads and 4xx for sessions. Shown senders put the exception in
 * m_Content for the *_EXCEPTION types and pass null otherwise.
 */
package com.welrovex.server;

import java.util.EventObject;

public class OServerEvent extends EventObject
{
	public static final int ON_SERVER_START                   = 101;
	public static final int ON_SERVER_SERVICESTART_EXCEPTION  = 102;
	public static final int ON_SERVER_STARTUPTASK_EXCEPTION   = 103;
	public static final int ON_SERVER_STARTUPTASK_END         = 104;
	public static final int ON_SERVER_SHUTDOWN                = 105;
	public static final int ON_SERVER_END                     = 106;
	public static final int ON_SERVER_SENDEVENT_EXCEPTION     = 107;
	public static final int ON_SERVER_SHUTDOWN_EXCEPTION      = 108;
	/**
	 * Together with ON_SERVER_END, this type makes OSessionThreadPool shut down.
	 */
	public static final int ON_SERVER_SHUTDOWN_SIGNAL         = 109;
	
	public static final int ON_SERVICE_START                  = 201;
	public static final int ON_SERVICE_ACCEPT                 = 202;
	public static final int ON_SERVICE_END                    = 203;
	public static final int ON_SERVICE_END_SIGNAL             = 204;
	public static final int ON_SERVICE_INIT                   = 205;
			
	public static final int ON_SESSIONTHREAD_START            = 301;
	public static final int ON_SESSIONTHREAD_END              = 302;
	
	public static final int ON_SESSION_START                  = 401;
	public static final int ON_SESSION_EXCEPTION              = 402;
	public static final int ON_SESSION_END                    = 403;
	
	public int	   		 m_Type;
	public Object		 m_Content;
	
	public OServerEvent(Object p_source, int p_type, Object p_content) {
		super(p_source);
		m_Type = p_type;
		m_Content = p_content;
	}

}
