/*
 * Holds one client session's ID and a key-to-object store; the Hashtable throws
 * NullPointerException on a null key or value.
 */
package com.welrovex.system;

import java.util.Hashtable;

public class OClientSession
{
	int m_SessionID;
	Hashtable m_Content = new Hashtable();

	public OClientSession(int sessionid)
	{
		m_SessionID = sessionid;
	}

	public int getSessionID() { return m_SessionID; }

	public Object getObject(Object key) { return m_Content.get(key); }

	public void putObject(Object key, Object entity)
	{
		m_Content.put(key, entity);
	}
}
