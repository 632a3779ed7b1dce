/*
 * Hands out message tunnel sessions from one shared instance. Each session gets a number from a
 * counter and is started, then kept in a list until removeSession or shutDown.
 */
package com.welrovex.proxy;

import com.welrovex.portalxp.OPortalXP;

import java.util.Vector;

public class OMessageTunnelServer {

	static OMessageTunnelServer g_Instance;

	int m_SessionID;
	Vector m_Sessions = new Vector();

	public static OMessageTunnelServer getInstance() {
		if (g_Instance == null)
			g_Instance = new OMessageTunnelServer();
		return g_Instance;
	}

	public synchronized OMessageTunnelServerSession newSession(String type)
			throws Exception {
		// The counter is incremented inside this synchronized method, so ids stay distinct. For
		// example, counter 3 gives the spot ID followed by ".3".
		m_SessionID++;
		String tunnel_url = OPortalXP.getInstance().getMessageTunnelURL();
		String session = OPortalXP.getInstance().getSpotID() + "."
				+ m_SessionID;
		OMessageTunnelServerSession server_session = new OMessageTunnelServerSession(
				type, tunnel_url, session);
		server_session.start();
		m_Sessions.add(server_session);
		return server_session;
	}

	public void removeSession(OMessageTunnelServerSession session) {
		m_Sessions.remove(session);
	}

	public void shutDown() {
		// Closes each session but leaves it in the list.
		int n = m_Sessions.size();
		for (int i = 0; i < n; i++)
			((OMessageTunnelServerSession) m_Sessions.get(i)).close();
	}
}
