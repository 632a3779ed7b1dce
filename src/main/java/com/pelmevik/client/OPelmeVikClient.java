/*
 * Base for a client that connects to one server. connect stores the connection settings, builds a
 * session with this object as its listener, and runs that session on a thread of its own. m_Live
 * stays true until the session's run returns, which the manager polls to drop ended clients.
 * Subclasses supply the listener callbacks and the XML entity methods.
 */
package com.pelmevik.client;

import com.welrovex.client.OTypeCoder;
import com.pelmevik.catalog.OExchangeList;
import com.pelmevik.catalog.OTradableCatalog;
import com.pelmevik.common.IXMLEntity;

public abstract class OPelmeVikClient implements
		IPelmeVikClientListener, IXMLEntity {

	String m_ServerIP;
	int m_Port;
	String m_Service;
	String m_Credential;
	/**
	 * volatile because the session thread clears it while the manager's thread reads it.
	 */
	volatile boolean m_Live;
	OPelmeVikClientSession m_ClientSession;

	public void connect(String serverip, int port, String service,
			String credential) throws Exception {
		m_ServerIP = serverip;
		m_Port = port;
		m_Service = service;
		m_Credential = credential;

		OPelmeVikClientSession client_session = m_ClientSession = new OPelmeVikClientSession(
				m_ServerIP, m_Port, m_Service, m_Credential, this);
		// Set before the thread starts, so a fresh client is never seen as ended before its
		// session has run.
		m_Live = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				client_session.run();
				m_Live = false;
			}
		});
		t.start();

	}

	/**
	 * The ids of the exchanges in this machine's catalog, 4 bytes each: the answer a service
	 * provider gets when it asks for the exchange list.
	 */
	protected byte[] listCatalogExchangeIDs() throws Exception {
		OExchangeList exchangelist = OTradableCatalog.getInstance().getExchangeList();
		String[] exchanges = exchangelist.listExchanges();
		// Four bytes per exchange, written at offset i*4 in the order listExchanges returns, so
		// three exchanges give a 12-byte body.
		byte[] body = new byte[exchanges.length * 4];
		for (int i = 0; i < exchanges.length; i++)
			OTypeCoder.toBytes(exchangelist.getExchangeID(exchanges[i]), body, i * 4);
		return body;
	}
}
