/*
 * Holds the settings for a plain HTTP proxy listener: the local port and the target address that
 * requests are forwarded to. It creates one OHTTPProxyServiceSession per connection; both
 * newSession overloads tie the session to this service and the portal, then bind it to a socket or
 * a stream session.
 */
package com.welrovex.proxy;

import com.welrovex.server.OServerSession;
import com.welrovex.server.OService;
import com.welrovex.server.OServiceContext;
import com.welrovex.system.IStreamSession;

import java.net.Socket;

public class OHTTPProxyService extends OService {

	int m_Port;
	/**
	 * Copied into every forwarded request; null until setTargetAddress is called.
	 */
	String m_TargetAddress;

	public OHTTPProxyService(int local_port) {
		super(null);
		m_Port = local_port;
	}

	public OHTTPProxyService(int local_port, OServiceContext context) {
		super(context);
		m_Port = local_port;
	}

	public void setTargetAddress(String target_address) {
		m_TargetAddress = target_address;
	}

	public String getTargetAddress() {
		return m_TargetAddress;
	}

	public boolean usesSSL() {
		return false;
	}

	public int getPort() {
		return m_Port;
	}

	public void setPort(int port) {
		m_Port = port;
	}

	public OServerSession newSession(Socket socket) throws Exception {
		OServerSession http_session = new OHTTPProxyServiceSession(getPortal(),
				this);
		http_session.bind(socket);
		return http_session;
	}

	public OServerSession newSession(IStreamSession stream) throws Exception {
		OServerSession http_session = new OHTTPProxyServiceSession(getPortal(),
				this);
		http_session.bind(stream);
		return http_session;
	}

}
