/*
 * Issues random session IDs and lazily creates one OClientSession per ID, kept in a table for
 * later lookups.
 */
package com.welrovex.system;

import java.security.SecureRandom;
import java.util.Hashtable;

public class OClientSessionManager
{
	Hashtable m_ClientSessions = new Hashtable();
	int m_SessionID;
	private final SecureRandom m_Random = new SecureRandom();

	public OClientSessionManager()
	{
	}

	public int newClientSessionID()
	{
		int id;

		do
		{
			// nextInt(MAX_VALUE) gives 0 to MAX_VALUE-1, so adding 1 keeps IDs in 1 to MAX_VALUE
			// without overflow.
			id = m_Random.nextInt(Integer.MAX_VALUE) + 1;
		}
		while (id == m_SessionID || m_ClientSessions.containsKey(new Integer(id)));

		m_SessionID = id;
		return m_SessionID;
	}

	public OClientSession getClientSession(int id)
	{
		OClientSession session =
			(OClientSession) m_ClientSessions.get(new Integer(id));

		// Unknown IDs get a new stored session, so this never returns null.
		if (session == null)
		{
			session = new OClientSession(id);
			m_ClientSessions.put(new Integer(id), session);
		}

		return session;
	}
}
