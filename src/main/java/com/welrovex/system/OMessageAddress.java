package com.welrovex.system;

import com.welrovex.server.OHTTPServiceSession;

import java.util.Hashtable;

/**
 * <p>Title: System</p>
 * <p>Description: General System/Utility Classes</p>
 */

public class OMessageAddress
{
	public static final int SENDER_CREDENTIAL_TICKET = 1;
	public static final int SENDER_CREDENTIAL_PORTALID = 2;
	public static final int SENDER_CREDENTIAL_USERID = 3;
	
	public static final int ADR_UNKNOWN = -1;
	public static final int ADR_SPOT = 1;
	public static final int ADR_HTTP = 2;
	
	public int m_AdrMode; // can be spot, or http
	public String m_URI; // the original, full uri as specified
	public String m_Spot; // the name of the spot that the service resides on: olive, shadow, etc.
	public int m_PortalID;
	public int m_HostID;
	public int m_SessionID;
	public String m_ServiceBroker;
	public String m_Class;
	public String m_Path; // may be null
	public Hashtable m_Parameters;
	
	// information related to a message sender
	public int m_SenderCredentialType;
	public Object m_SenderCredential;
	/** contains sender specific info */
	public Object m_SenderCookie;
	
	public OMessageAddress(String uri)
	{
		// separate service broker, class, path
		
		if (uri.startsWith("http:"))
		{
			// strip off schema and server determining prefix
			
			int pathbegin = uri.indexOf('/', 7);
			if (pathbegin < 0)
				m_URI = "/";
			else
				m_URI = uri.substring(pathbegin);
			
			m_AdrMode = ADR_HTTP;
		}
		else if (uri.startsWith("/"))
		{
			m_URI = uri;
			m_AdrMode = ADR_HTTP;
		}
		else
		{
			m_URI = uri;
			m_AdrMode = ADR_SPOT;
			parseSpotAddress(uri);
			return;
		}
		
		// the rest is parsed from the local path
		uri = m_URI;
		
		// Without a '?' the parameters start at the end, so parseParameters yields an empty table.
		int params_delimiter = uri.indexOf('?');
		if (params_delimiter == -1)
			params_delimiter = uri.length();
		
		// no portal part in the local path (e.g. just "/")
		if (params_delimiter < 2)
		{
			parseParameters(params_delimiter);
			return;
		}
		
		int portal_id_delimiter = uri.indexOf('/', 1);
		
		// [busid].[hostid].[sessionid]/svcbroker/class:path?params
		/** parse out the portal, host, and session id */
		String sz_portal_parts;
		// Index 2 skips the leading slash and the character after it: "/~1.2.3/b/c" gives "1.2.3".
		if (portal_id_delimiter == -1)
			sz_portal_parts = uri.substring(2, params_delimiter);
		else
			sz_portal_parts = uri.substring(2, portal_id_delimiter);
		
		// IDs not given stay 0; text past a third dot is ignored, and a non-number throws
		// NumberFormatException.
		int first_dot = sz_portal_parts.indexOf('.');
		if (first_dot == -1)
			m_PortalID = Integer.parseInt(sz_portal_parts);
		else
		{
			m_PortalID = Integer.parseInt(sz_portal_parts.substring(0, first_dot));
			
			// look for second part (host)
			
			String sz_host_parts = sz_portal_parts.substring(first_dot + 1);
			int second_dot = sz_host_parts.indexOf('.');
			if (second_dot == -1)
				m_HostID = Integer.parseInt(sz_host_parts);
			else
			{
				m_HostID = Integer.parseInt(sz_host_parts.substring(0, second_dot));
				
				// look for third part (session)
				
				String sz_session_parts = sz_host_parts.substring(second_dot + 1);
				int third_dot = sz_session_parts.indexOf('.');
				if (third_dot == -1)
					m_SessionID = Integer.parseInt(sz_session_parts);
				else
					m_SessionID = Integer.parseInt(sz_session_parts.substring(0, third_dot));
			}
		}
		
		// a top level service was specified (one without a broker and a class)
		
		if (portal_id_delimiter == -1)
		{
			parseParameters(params_delimiter);
			return;
		}
		
		int svc_broker_delimiter = uri.indexOf('/', portal_id_delimiter + 1);
		if (svc_broker_delimiter == -1)
		{
			m_ServiceBroker = uri.substring(portal_id_delimiter + 1, params_delimiter);
			parseParameters(params_delimiter);
			return;
		}
		
		m_ServiceBroker = uri.substring(portal_id_delimiter + 1, svc_broker_delimiter);
		
		int q_delimiter = uri.indexOf('?', svc_broker_delimiter + 1);
		int class_delimiter = uri.indexOf(':', svc_broker_delimiter + 1);
		int slash_delimiter = uri.indexOf('/', svc_broker_delimiter + 1);
		// The class ends at the first ':', '/' or '?' after the broker. 1048575 only stands in for
		// a missing ':', so a '/' or '?' can still be the nearest.
		if (class_delimiter != -1 || slash_delimiter != -1 || q_delimiter != -1)
		{
			if (class_delimiter == -1)
				class_delimiter = 1048575;
			
			if (q_delimiter >= 0 && q_delimiter < class_delimiter)
				class_delimiter = q_delimiter;
			
			if (slash_delimiter >= 0 && slash_delimiter < class_delimiter)
				class_delimiter = slash_delimiter;
		}
		
		if (class_delimiter == -1)
		{
			m_Class = uri.substring(svc_broker_delimiter + 1, params_delimiter);
			parseParameters(params_delimiter);
			return;
		}
		
		m_Class = uri.substring(svc_broker_delimiter + 1, class_delimiter);
		// A ':' separator is dropped but a '/' is kept: "cls:a/b" gives path "a/b", "cls/a/b"
		// gives "/a/b", and "cls?x=1" gives an empty path.
		if (uri.charAt(class_delimiter) == ':')
			m_Path = uri.substring(class_delimiter + 1, params_delimiter);
		else
			m_Path = uri.substring(class_delimiter, params_delimiter);
		
		parseParameters(params_delimiter);
	}
	
	/**
	 * Only the HTTP forms call this; spot addresses keep m_Parameters null.
	 */
	void parseParameters(int params_delimiter)
	{
		if (params_delimiter == m_URI.length())
			m_Parameters = new Hashtable();
		else
			m_Parameters = OHTTPServiceSession.decodeURLArgs(m_URI.substring(params_delimiter + 1));
	}
	
	void parseSpotAddress(String uri)
	{
		// [type]:[spot]:[port] or [type]:[spot] where type is: tcp, ssl 
		
		// find first colon
		int colon = uri.indexOf(':');
		if (colon == -1)
		{
			m_AdrMode = ADR_UNKNOWN;
			return;
		}
		
		String protocol = uri.substring(0, colon);
		
		// the spot follows the slashes after the colon: "type:/spot" or "type://spot"
		int spot_begin = colon + 1;
		while (spot_begin < uri.length() && uri.charAt(spot_begin) == '/')
			spot_begin++;
		
		// find second colon
		int colon2 = uri.indexOf(':', spot_begin);
		if (colon2 == -1)
		{
			m_ServiceBroker = protocol;
			m_Spot = uri.substring(spot_begin);
		}
		else
		{
			m_Spot = uri.substring(spot_begin, colon2);
			String port = uri.substring(colon2 + 1);
			m_ServiceBroker = protocol + ":" + port;
		}
	}
	
	/**
	 * Returns "cls:path", just the path when there is no class, or "" when both are null.
	 */
	public String getInstanceIdentifier()
	{
		String id = "";
		if (m_Class != null)
			id = m_Class + ":";
		
		if (m_Path != null)
			id += m_Path;
		
		return id;
	}
	
	public void setSenderCredential(int type, Object value, Object cookie)
	{
		m_SenderCredentialType = type;
		m_SenderCredential = value;
		m_SenderCookie = cookie;
	}
	
	public int getSenderCredentialType()
	{
		return m_SenderCredentialType;
	}
	
	public Object getSenderCredential()
	{
		return m_SenderCredential;
	}
	
	public Object getSenderCookie()
	{
		return m_SenderCookie;
	}
}
