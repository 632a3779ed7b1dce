/*
 * Stands for one catalog app and the server and client extension it comes from. getCurrentVersion
 * asks the manager for the jar on every call. It builds a new version only when the returned file
 * name differs from the current one, and keeps every version it builds in m_Versions.
 */
package com.welrovex.osh;

import java.util.ArrayList;

public class OSHWebApp
{

	OSHManager m_Manager;
	String m_OSHServerIP;
	int m_OSHServerPort;
	String m_ClientExtensionName;
	ArrayList m_Versions;
	OSHWebAppVersion m_CurrentVersion;
	
	public OSHWebApp(OSHManager manager,String serverip,int serverport,String clientex)
	{
		
		m_Versions = new ArrayList();
		
		m_Manager = manager;
		m_OSHServerIP = serverip;
		m_OSHServerPort = serverport;
		m_ClientExtensionName = clientex;
		
	}
	
	public OSHWebAppVersion getCurrentVersion() throws Exception
	{
		
		String jarfilename = m_Manager.downloadClientExtension(m_OSHServerIP,m_OSHServerPort,m_ClientExtensionName);
		
		if (m_CurrentVersion!=null)
		{
			
			if (m_CurrentVersion.m_CachedJarFilename.equals(jarfilename))
			return m_CurrentVersion;
			
		}
		
		m_CurrentVersion = new OSHWebAppVersion(this,jarfilename);
		m_Versions.add(m_CurrentVersion);
		
		return m_CurrentVersion;
		
	}
	
}
