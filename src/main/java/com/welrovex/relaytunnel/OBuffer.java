package com.welrovex.relaytunnel;

import java.util.Hashtable;

/**
 * A typed buffer of parts; each update of a part gives it the next version id.
 */
public class OBuffer
{
	String m_Type;
	Hashtable m_Versions = new Hashtable();
	Hashtable m_Contents = new Hashtable();

	public synchronized String getType()
	{
		return m_Type;
	}

	public synchronized void setType(String type)
	{
		m_Type = type;
	}

	// 0 when the part has no version yet
	public synchronized int getLastVersionID(String part)
	{
		Integer versionid = (Integer) m_Versions.get(part);
		if (versionid == null)
			return 0;
		return versionid.intValue();
	}

	public synchronized byte[] getLastVersion(String part)
	{
		return (byte[]) m_Contents.get(part);
	}

	public synchronized void updatePart(String part, byte[] version)
	{
		m_Versions.put(part, new Integer(getLastVersionID(part) + 1));
		m_Contents.put(part, version);
	}
}
