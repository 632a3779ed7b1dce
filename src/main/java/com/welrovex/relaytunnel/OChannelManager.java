package com.welrovex.relaytunnel;

import java.util.Hashtable;

/**
 * In-memory store of the gateway's channels, by space and name.
 */
public class OChannelManager
{
	static OChannelManager g_Instance;

	Hashtable m_Channels = new Hashtable();

	public static synchronized OChannelManager getInstance()
	{
		if (g_Instance == null)
			g_Instance = new OChannelManager();
		return g_Instance;
	}

	public synchronized OChannel getChannel(String space, String name)
	{
		String key = space + "/" + name;
		OChannel channel = (OChannel) m_Channels.get(key);
		if (channel == null)
		{
			channel = new OChannel();
			m_Channels.put(key, channel);
		}
		return channel;
	}
}
