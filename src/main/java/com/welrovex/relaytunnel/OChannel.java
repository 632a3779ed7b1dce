package com.welrovex.relaytunnel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A channel: messages numbered from 0 in the order they are posted, and named buffers.
 */
public class OChannel
{
	ArrayList m_Messages = new ArrayList();
	Hashtable m_Buffers = new Hashtable();

	public synchronized void postMessages(ArrayList messages)
	{
		m_Messages.addAll(messages);
	}

	// Messages from index first on
	public synchronized ArrayList getNewMessages(int first)
	{
		if (first >= m_Messages.size())
			return new ArrayList();
		return new ArrayList(m_Messages.subList(first, m_Messages.size()));
	}

	public synchronized OBuffer getBuffer(String name)
	{
		OBuffer buffer = (OBuffer) m_Buffers.get(name);
		if (buffer == null)
		{
			buffer = new OBuffer();
			m_Buffers.put(name, buffer);
		}
		return buffer;
	}
}
