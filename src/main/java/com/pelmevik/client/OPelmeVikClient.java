package com.pelmevik.client;

import com.pelmevik.common.IXMLEntity;

public abstract class OPelmeVikClient implements
		IPelmeVikClientListener, IXMLEntity {

	String m_ServerIP;
	int m_Port;
	String m_Service;
	String m_Credential;
	boolean m_Live;

	public void connect(String serverip, int port, String service,
			String credential) throws Exception {
		m_ServerIP = serverip;
		m_Port = port;
		m_Service = service;
		m_Credential = credential;

		OPelmeVikClientSession client_session = new OPelmeVikClientSession(
				m_ServerIP, m_Port, m_Service, m_Credential, this);
		Thread t = new Thread(client_session);
		t.start();

	}
}
