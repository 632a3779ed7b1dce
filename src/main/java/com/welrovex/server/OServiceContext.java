/*
 * Holds a service's server, name and optional custom port. getPort falls back to a per-name
 * default only when the custom port is 0. Example: ("web") gives 80, ("web", 8080) gives 8080, and
 * an unknown name with no custom port gives 0.
 */
package com.welrovex.server;

public class OServiceContext
{
	OServer   m_Server;
	String	  m_Name;
	int		  m_CustomPort;
	
	public OServiceContext(OServer p_server, String p_name) {
		m_Server = p_server;
		m_Name = p_name;
	}

	public OServiceContext(OServer p_server, String p_name, int p_customport) {
		m_Server = p_server;
		m_Name = p_name;
		m_CustomPort = p_customport;
	}

	public int getPort() {
		if (m_CustomPort==0) {
			if (m_Name.equals("spot"))		 return 0;
			if (m_Name.equals("web")) 		 return 80;
			if (m_Name.equals("raspad")) 	 return 23456;
			if (m_Name.equals("calvanex"))	 return 23460;
			if (m_Name.equals("webdav"))     return 8081;
			if (m_Name.equals("desktop"))    return 8082;
			if (m_Name.equals("socks"))      return 1080;
			if (m_Name.equals("https"))      return 443;
			if (m_Name.equals("direct_tcp")) return 23470;
			if (m_Name.equals("smtp"))       return 25;
			if (m_Name.equals("pop3"))       return 110;
		}

		return m_CustomPort;
	}
	
	public String getStringProperty(String p_prop_key) {
		
		return null;
	}
}
