/*
 * Holds the process-wide state of this SolleRen node: its identity, the PelmeVik client manager
 * and the tape manager. loadState restores identity and client-manager state from saved XML. start
 * takes identity from config when needed, runs both managers on their own threads and sets the
 * started flag. stop clears the flag and shuts both managers down. saveState writes the identity
 * attributes and both managers' output inside one root element.
 */
package com.solleren.common;

import com.welrovex.system.ConfigManager;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.client.OPelmeVikClientManager;

import java.io.StringWriter;

public class OSolleRenRuntime {
	
	static OSolleRenRuntime g_Instance = null;
	
	public static OSolleRenRuntime getInstance() {
		if (g_Instance == null) {
			g_Instance = new OSolleRenRuntime();
		}
		
		return g_Instance;
	}
	
	OPelmeVikClientManager m_PelmeVikClientManager;
	OSolleRenManager m_SolleRenManager;

	String m_DirectoryIP;
	String m_ID;
	String m_PublicKey;
	String m_PrivateKey;
	
	boolean m_Started = false;
	
	public OSolleRenManager getSolleRenManager() {
		return m_SolleRenManager;
	}
	
	public synchronized boolean isStarted() {
		return m_Started;
	}
	
	public void loadState(String state) throws Exception {
		ODOM dom = new ODOM();
		dom.createFromFragment(state);
		XMLCursor root = dom.newCursor();
		
		m_DirectoryIP = root.getAttributeStringValue("DirectoryIP");
		m_ID = root.getAttributeStringValue("ID");
		m_PublicKey = root.getAttributeStringValue("PublicKey");
		m_PrivateKey = root.getAttributeStringValue("PrivateKey");
		
		initPelmeVikClientManager();
		m_PelmeVikClientManager.load(root);	
	}
	
	private void initPelmeVikClientManager() {
		// Needs the four identity fields set first; both loadState and start assign them before
		// calling this.
		m_PelmeVikClientManager = new OPelmeVikClientManager(
			m_DirectoryIP, m_ID, m_PublicKey, m_PrivateKey,
			"solleren", "com.solleren.client.OSolleRenClient"
		);
	}
	
	/**
	 * Identity comes from the "solleren" config only when no state was loaded beforehand, or a
	 * stop shut the client manager down; the quote-tape manager is always rebuilt from config.
	 */
	public void start() {
		try {
			XMLCursor configroot = ConfigManager.loadConfig("solleren");
			
			if (m_PelmeVikClientManager == null || !m_PelmeVikClientManager.isLive()) {
				m_DirectoryIP = configroot.getAttributeStringValue("DirectoryIP");
				m_ID = configroot.getAttributeStringValue("ID");
				m_PublicKey = configroot.getAttributeStringValue("PublicKey");
				m_PrivateKey = configroot.getAttributeStringValue("PrivateKey");
				
				initPelmeVikClientManager();
			} 
			
			// A new thread is started on the client manager at every start, whether the manager
			// was just built or kept from loadState.
			Thread t1 = new Thread(m_PelmeVikClientManager);
			t1.start();
			
			m_SolleRenManager = new OSolleRenManager();
			m_SolleRenManager.configure(configroot);
			
			Thread t2 = new Thread(m_SolleRenManager);
			t2.start();
			
			// Reached only when every step succeeds. On an exception the flag stays false, and
			// OSolleRenDeployment.start reads that as failure.
			m_Started = true;	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop() {
		m_Started = false;
		
		if (m_PelmeVikClientManager != null) {
			m_PelmeVikClientManager.shutDown();
		}
		
		if (m_SolleRenManager != null) {
			m_SolleRenManager.shutDown();
		}
	}
	
	public String saveState() throws Exception {
		StringWriter writer = new StringWriter();
		writer.write("<OSolleRenRuntime");
		writer.write(" DirectoryIP='" + m_DirectoryIP + "'");
		writer.write(" ID='" + m_ID + "'");
		writer.write(" PublicKey='" + m_PublicKey + "'");
		writer.write(" PrivateKey='" + m_PrivateKey + "'>");
		// Needs a prior start, since both managers are dereferenced. OSolleRenManager.save writes
		// nothing, so only identity and client-manager state round-trip through loadState.
		m_PelmeVikClientManager.save(writer);
		m_SolleRenManager.save(writer);
		writer.write("</OSolleRenRuntime>");
		writer.flush();
		return writer.toString();
	}
	
}
