/*
 * Lazily created shared registry that hands out virtual port numbers counting up from 1025, maps
 * each to its socket, and takes the spot id from OPortalXP.
 */
package com.welrovex.vsock;

import com.welrovex.portalxp.OPortalXP;

import java.util.Hashtable;

public class OVirtualDevice
{
	public static OVirtualDevice g_Instance;
	public static OVirtualDevice getInstance()
	{
		if(g_Instance==null)
			g_Instance = new OVirtualDevice();
		return g_Instance;
	}

	int m_Port=1024;
	Hashtable m_Sockets=new Hashtable();
	
	public int newPort(OVirtualStreamSocket socket)
	{
		m_Port++;
		m_Sockets.put(new Integer(m_Port),socket);
		return m_Port;
	}
	
	public String getSpotID()
	{
		return OPortalXP.getInstance().getSpotID();
	}
	
}
