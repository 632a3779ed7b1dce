/*
 * Polls a directory web service for a profile listing servers and keeps one client connected to
 * each server IP. run loops until shutDown: it drops clients whose session has ended, requests the
 * profile with the last timestamp seen, and either starts clients for servers it does not know yet
 * or, on an empty or failed reply, waits up to 30 seconds. shutDown's notifyAll cuts that wait
 * short. Client objects are created by reflection from m_ClientClassname.
 */
package com.pelmevik.client;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OLogger;
import com.welrovex.system.WebClient;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.IXMLEntity;
import com.pelmevik.common.OXMLCollection;

import java.io.Writer;
import java.util.ArrayList;

public class OPelmeVikClientManager implements Runnable, IXMLEntity {

	String m_DirectoryIP;
	String m_ID;
	String m_PublicKey;
	String m_PrivateKey;
	String m_Service;
	String m_ClientClassname;
	/**
	 * Read and written only inside synchronized methods, so shutDown from another thread is seen
	 * by run.
	 */
	boolean m_Live = true;
	String m_SpotID;

	ArrayList<OPelmeVikClient> m_Clients = new ArrayList<OPelmeVikClient>();

	/**
	 * Empty means no timestamp is sent; otherwise it holds the ts attribute of the last profile
	 * processed.
	 */
	String m_LastTimestamp = "";

	public OPelmeVikClientManager(String directory_ip, String id,
			String pubkey, String privkey, String service, String client_classname) {
		m_DirectoryIP = directory_ip;
		m_ID = id;
		m_PublicKey = pubkey;
		m_PrivateKey = privkey;
		m_Service = service;
		m_ClientClassname = client_classname;
	}

	public synchronized boolean isLive() {
		return m_Live;
	}

	/**
	 * Says goodbye to the machines connected to and wakes the idle poll, so the manager ends.
	 */
	public synchronized void shutDown() {
		m_Live = false;
		for (int i = m_Clients.size() - 1; i >= 0; i--)
			try {
				m_Clients.get(i).m_ClientSession.disconnect();
			} catch (Exception e) {
				// a connection that has ended or never came up has no one to tell
			}
		notifyAll();
	}

	private void idle() {
		try {
			synchronized (this) {
				// wait releases the lock, so shutDown can enter and wake this early; otherwise it
				// returns after 30 seconds.
				wait(30000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		while (isLive()) {
			// A client whose connection has ended is dropped, and the whole profile asked for again.
			for (int i = m_Clients.size() - 1; i >= 0; i--)
				if (!m_Clients.get(i).m_Live) {
					m_Clients.remove(i);
					m_LastTimestamp = "";
				}
			String profile_xml = readProfile();
			// Only an empty reply causes a pause; after a profile is processed the loop asks again
			// straight away.
			if (profile_xml == null || profile_xml.equals(""))
				idle();
			else
				processProfile(profile_xml);
		}
	}

	private String readProfile() {
		final String method_name = "OPelmeVikClientManager.readProfile";

		if (m_DirectoryIP == null || m_DirectoryIP.isEmpty()) {
			// With no directory there is nothing to ask, and the null makes run idle.
			OLogger.logWarning(method_name, "DirectoryIP undefined.");
			return null;
		}

		try {
			String url = "http://" + m_DirectoryIP
					+ "/~0.0.0/webhost/com.pelmevik.webhost.OPelmeVikDirectoryPage?op=readProife&id="
					+ m_ID + "&ts=" + m_LastTimestamp;

			WebClient wc = new WebClient();
			byte[] response = wc.getRequest(url);
			// Any failure, network or decoding, is printed and turned into null, so run idles
			// instead of ending.
			String xml = OTypeCoder.toString(response);
			return xml;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void processProfile(String profile_xml) {
		try {
			ODOM dom = new ODOM();
			dom.load(profile_xml);
			XMLCursor cursor = dom.newCursor();

			// Stored before the children are read, so it is kept even if a later client entry
			// throws.
			m_LastTimestamp = cursor.getAttributeStringValue("ts");

			XMLCursor child = cursor.getChild(0);
			while (!child.isNull()) {
				if (child.isElement()) {
					String tag = child.getElementNameString();
					if (tag.equals("client")) {
						String serverip = child
								.getAttributeStringValue("serverip");
						String szport = child.getAttributeStringValue("port");
						// A non-numeric port throws and the outer catch abandons the rest of the
						// profile.
						int port = Integer.parseInt(szport);
						String challenge = child
								.getAttributeStringValue("challenge");
						// A server IP already in the list is left alone, even if the profile now
						// gives a different port.
						OPelmeVikClient client = findClient(serverip);
						if (client == null) {
							try {
								client = newPelmeVikClient();
								// Added before connect: if connect throws before m_Live is set,
								// the client stays with m_Live false and the next run loop removes
								// it.
								m_Clients.add(client);
								client.connect(serverip, port, m_Service, getCredential(challenge));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				child.gotoNextSibling();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OPelmeVikClient findClient(String server_ip) {
		int n = m_Clients.size();
		for (int i = n - 1; i >= 0; i--) {
			OPelmeVikClient client = m_Clients.get(i);
			if (client.m_ServerIP.equals(server_ip))
				return client;
		}
		return null;
	}

	private OPelmeVikClient newPelmeVikClient() throws Exception {
		// The class must be an OPelmeVikClient subclass with a no-argument constructor; otherwise
		// newInstance or the cast throws.
		Class c = Class.forName(m_ClientClassname);
		OPelmeVikClient client = (OPelmeVikClient) c.newInstance();
		return client;
	}

	private String getCredential(String challenge) throws Exception { // the challenge is passed on unchanged
		return challenge;
	}

	@Override
	public void load(XMLCursor element) throws Exception {
		XMLCursor child = element.getChild(0);
		while (!child.isNull()) {
			if (child.isElement()) {
				String tag = child.getElementNameString();
				if (tag.equals("Clients")) {
					// Replaces the whole list with the clients read from the Clients element.
					m_Clients = OXMLCollection.createArrayList(this, child);
				}
			}
			child.gotoNextSibling();
		}
	}

	@Override
	public void save(Writer writer) throws Exception {
		OXMLCollection.writeArrayList(m_Clients,
				"Clients", writer);
	}

	@Override
	public IXMLEntity createChild(String tag) throws Exception {
		// Clients are saved under the tag of their own class.
		OPelmeVikClient client = newPelmeVikClient();
		if (tag.equals(client.getElementTag()))
			return client;
		return null;
	}

	@Override
	public String getElementTag() throws Exception {
		return "OPelmeVikClientManager";
	}
}
