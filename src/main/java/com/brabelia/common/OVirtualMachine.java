/*
 * Holds connection and login details for one machine; the class offers no way to set or read them.
 */
package com.brabelia.common;

public class OVirtualMachine {

	String m_Name;
	String m_IPAddress;
	String m_Hostname;
	int m_SSHPort;
	int m_TelnetPort;
	int m_RemoteDesktopPort;
	String m_LoginName;
	String m_LoginPassword;
	
	public OVirtualMachine() {

	}
	
}
