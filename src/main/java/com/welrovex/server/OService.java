/*
 * Abstract base for a network service: subclasses supply port accessors and build sessions from a
 * socket or a stream session, while this class holds the service context and the list of ports
 * marked secure.
 */
package com.welrovex.server;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.IStreamSession;

import java.net.Socket;

public abstract class OService
{
	OServiceContext	 m_ServiceContext;
	int[]			 m_SecurePorts;
	
	public OService(OServiceContext p_service_context) {
		m_ServiceContext = p_service_context;
	}
	
	public OServiceContext getServiceContext() { return m_ServiceContext; }
	
	public void close() { }
	
	public boolean isLive() throws Exception {
		return m_ServiceContext.m_Server.isLive();
	}
	
	public OServer getPortal() {
		return OPortalXP.getInstance();
	}
	
	public abstract int getPort();

	public abstract void setPort(int p_port);
	
	/**
	 * Linear scan of the secure ports; with no list set, every port counts as not secure.
	 */
	public boolean getUseSecureSocket(int p_port) {
		if (m_SecurePorts==null) return false;
		for (int i=0; i<m_SecurePorts.length; i++) {
			if (m_SecurePorts[i]==p_port) return true;
		}
		return false;
	}

	public void setSecurePorts(int[] p_secure_ports) {
		m_SecurePorts = p_secure_ports;
	}
	
	public abstract OServerSession newSession(Socket p_socket) throws Exception;
	
	public abstract OServerSession newSession(IStreamSession p_stream_session) throws Exception;
	
}
