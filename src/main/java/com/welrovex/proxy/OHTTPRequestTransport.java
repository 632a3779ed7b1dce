/*
 * Carries HTTP requests that a broker queues under one target string over a tunnel, and hands each
 * reply back to its request. The constructor reads the tunnel type and endpoint from the target.
 * run opens the connection, then polls the broker for requests. For the message tunnel it calls
 * doRequest; otherwise it writes the request to the tunnel stream and parses the reply. On failure
 * or shutdown, each pending request gets a 502 and the transport removes itself from the broker.
 */
package com.welrovex.proxy;

import com.welrovex.p2p.IDatagramListener;
import com.welrovex.p2p.OCallbackSession;
import com.welrovex.p2p.OPeerSession;
import com.welrovex.p2p.OSecurePeerSession;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.relaytunnel.OSecureRelayTunnelSession;
import com.welrovex.system.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public class OHTTPRequestTransport extends Thread {

	/**
	 * Values of m_TransportType, picked by the first field of the target; an unmatched prefix
	 * leaves it 0, which createConnection treats as failure.
	 */
	public static final int RELAY_TUNNEL = 1;
	public static final int PEER_TUNNEL = 2;
	public static final int CALLBACK_TUNNEL = 3;
	public static final int MESSAGE_TUNNEL = 4;

	OHTTPRequestBroker m_Broker;
	String m_Target;
	int m_TransportType;
	String m_Spot;
	String m_RemoteHost;
	int m_RemotePort;
	OPeerSession m_PeerSession;
	OSecureRelayTunnelSession m_SecureRelayTunnelSession;
	OCallbackSession m_CallbackSession;
	OMessageTunnelSession m_MessageTunnelSession;
	OutputStream m_OutputStream;
	InputStream m_InputStream;
	/**
	 * Cleared by shutDown so run's loop ends after its current request.
	 */
	boolean m_Live = true;
	/**
	 * Reused by every readLine call, so lines must be read from one thread only.
	 */
	StringBuffer m_Buf = new StringBuffer();

	public OHTTPRequestTransport(String target,
			OHTTPRequestBroker broker) {
		m_Broker = broker;
		m_Target = target;
		// The target holds type, spot, host and port fields; for example "http.peer:S1:hostA:8080"
		// gives PEER_TUNNEL, spot "S1", host "hostA" and port 8080. A non-numeric port makes
		// parseInt throw NumberFormatException.
		String[] list = StringUtil.tokenizeList(target, ':');
		if (list[0].equals("http.relay"))
			m_TransportType = RELAY_TUNNEL;
		else if (list[0].equals("http.peer"))
			m_TransportType = PEER_TUNNEL;
		else if (list[0].equals("http.callback"))
			m_TransportType = CALLBACK_TUNNEL;
		else if (list[0].equals("http.message"))
			m_TransportType = MESSAGE_TUNNEL;
		m_Spot = list[1];
		m_RemoteHost = list[2];
		m_RemotePort = Integer.parseInt(list[3]);
	}

	public synchronized boolean isLive() {
		// The message tunnel matches no case, so only m_Live decides its liveness. A session that
		// is still null does not count as dead.
		switch (m_TransportType) {
		case RELAY_TUNNEL:
			if (m_SecureRelayTunnelSession != null
					&& !m_SecureRelayTunnelSession.isLive())
				return false;
		case PEER_TUNNEL:
			if (m_PeerSession != null && !m_PeerSession.isLive())
				return false;
		case CALLBACK_TUNNEL:
			if (m_CallbackSession != null && !m_CallbackSession.isLive())
				return false;
		}
		return m_Live;
	}

	public synchronized void shutDown() {
		m_Live = false;
		// Only the stream tunnels are closed here; the message tunnel session is left as is.
		switch (m_TransportType) {
		case RELAY_TUNNEL:
			if (m_SecureRelayTunnelSession != null)
				m_SecureRelayTunnelSession.close();
			return;
		case PEER_TUNNEL:
			if (m_PeerSession != null)
				m_PeerSession.close();
			return;
		case CALLBACK_TUNNEL:
			if (m_CallbackSession != null)
				m_CallbackSession.close();
			return;
		}
	}

	public synchronized void queuePacket(byte[] packet) {
		// Only peer tunnels take raw packets; for other types this does nothing.
		if (m_PeerSession != null) {
			m_PeerSession.queuePacket(packet);
		}
	}

	private boolean createPeerTunnel() {
		try {
			m_PeerSession = new OPeerSession();
			// The host is passed with a "PEER_RELAY:" prefix; a false result leaves m_PeerSession
			// set but not started.
			if (!m_PeerSession.connect(m_Spot, "PEER_RELAY:" + m_RemoteHost,
					m_RemotePort))
				return false;
			OSecurePeerSession secure_session = new OSecurePeerSession(
					m_PeerSession);
			IDatagramListener listener = OPortalXP.getInstance()
					.getDatagramListener(m_RemotePort);
			// The listener is set before start so that datagrams arriving once the session runs
			// can be routed to it.
			if (listener != null)
				m_PeerSession.setDatagramListener(listener);
			m_PeerSession.start();
			// Streams come from the secure wrapper, not the raw session. The PrintStream wrapper
			// is required because println casts m_OutputStream to PrintStream.
			m_OutputStream = new PrintStream(secure_session.getOutputStream());
			m_InputStream = secure_session.getInputStream();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean createRelayTunnel() {
		try {
			m_SecureRelayTunnelSession = new OSecureRelayTunnelSession(
					OPortalXP.getInstance());
			if (!m_SecureRelayTunnelSession.connect(m_Spot, m_RemoteHost,
					m_RemotePort))
				return false;
			m_OutputStream = new PrintStream(m_SecureRelayTunnelSession
					.getOutputStream());
			m_InputStream = m_SecureRelayTunnelSession.getInputStream();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean createCallbackTunnel() {
		try {
			m_CallbackSession = new OCallbackSession(OPortalXP.getInstance());
			if (!m_CallbackSession.connect(m_Spot, m_RemoteHost, m_RemotePort))
				return false;
			m_OutputStream = new PrintStream(m_CallbackSession
					.getOutputStream());
			m_InputStream = m_CallbackSession.getInputStream();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean createMessageTunnel() {
		try {
			// This tunnel sets no streams; run sends requests to it through doRequest instead.
			m_MessageTunnelSession = new OMessageTunnelSession();
			if (m_MessageTunnelSession.connect(m_Spot, m_RemoteHost,
					m_RemotePort))
				return true;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean createConnection() {
		switch (m_TransportType) {
		case RELAY_TUNNEL:
			return createRelayTunnel();
		case PEER_TUNNEL:
			return createPeerTunnel();
		case CALLBACK_TUNNEL:
			return createCallbackTunnel();
		case MESSAGE_TUNNEL:
			return createMessageTunnel();
		}
		return false;
	}

	public void run() {
		// A failed connect answers every queued request with 502 and unregisters the transport.
		if (!createConnection()) {
			replyBadGateway(null);
			return;
		}

		OHTTPRequest request = null;

		try {
			while (isLive()) {
				request = m_Broker.nextQueuedRequest(m_Target);
				if (request == null) {
					// No request is queued, so wait up to 100 ms before polling again.
					idle(100);
					continue;
				}
				if (m_TransportType == MESSAGE_TUNNEL) {
					OHTTPReply reply = m_MessageTunnelSession
							.doRequest(request);
					request.setReply(reply);
					// Cleared after setReply so the finally block does not answer this request a
					// second time.
					request = null;
					continue;
				}
				println(request.m_RequestOp + " " + request.m_RequestObj + " "
						+ request.m_HTTPVer);
				for (int i = 0; i < request.m_Headers.length; i++)
					println(request.m_Headers[i]);
				println();
				if (request.m_Content != null)
					m_OutputStream.write(request.m_Content);
				m_OutputStream.flush();
				String status = readLine();
				ArrayList headers = new ArrayList();
				String line = readLine();
				int content_size = 0;
				// readLine returns "" at end of stream, so a closed tunnel also ends the header
				// loop. Without a Content-Length header, content_size stays 0 and no body is read.
				while (!line.equals("")) {
					if (line.toLowerCase().startsWith("content-length:")) {
						content_size = Integer.parseInt(line.substring(
								line.indexOf(":") + 1).trim());
					}
					headers.add(line);
					line = readLine();
				}
				ByteArrayOutputStream content_buf = new ByteArrayOutputStream();
				// The reply body is read in pieces of at most 8192 bytes. For "Content-Length:
				// 12000", the first read asks for up to 8192 bytes and later reads ask for
				// whatever remains, until exactly 12000 bytes have been read.
				byte[] buf = new byte[Math.min(content_size, 8192)];
				int read = 0;
				while (read < content_size) {
					int chunk = m_InputStream.read(buf, 0, Math.min(buf.length,
							content_size - read));
					// A stream that ends early throws here, and the finally block answers the
					// unfinished request with 502.
					if (chunk < 0)
						throw new IOException("Unexpected end of reply content");
					content_buf.write(buf, 0, chunk);
					read += chunk;
				}
				byte[] content = content_buf.toByteArray();
				String[] list = new String[headers.size()];
				headers.toArray(list);
				OHTTPReply reply = new OHTTPReply(status, list, content);
				request.setReply(reply);
				request = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// error, transport closed, remove it
			replyBadGateway(request);
		}
	}

	// answers the given request, if any, and every queued one with 502, and removes this transport
	private void replyBadGateway(OHTTPRequest request) {
		// Holding the broker's monitor keeps other code synchronized on the broker from running
		// between draining the queue and removing the transport.
		synchronized (m_Broker) {
			OHTTPRequest queued = request != null ? request : m_Broker.nextQueuedRequest(m_Target);
			while (queued != null) {
				queued.setReply(new OHTTPReply("HTTP/1.0 502 Bad Gateway",
						new String[] { "Content-Length: 0" }, new byte[0]));
				queued = m_Broker.nextQueuedRequest(m_Target);
			}
			m_Broker.removeTransport(m_Target);
		}
	}

	private void idle(long msec) {
		try {
			synchronized (this) {
				// Waits on this object's monitor for at most msec; an interrupt just ends the wait
				// early.
				wait(msec);
			}
		} catch (InterruptedException e) {
		}
	}

	public String readLine() throws IOException {
		m_Buf.setLength(0);
		for (;;) {
			int b = -1;

			b = m_InputStream.read();

			// At end of stream the partial line is returned, or "" if nothing was read.
			if (b == -1)
				break;

			// Skip carriage returns, we're only interested in linefeeds
			if (b == '\r')
				continue;
			if (b == '\n')
				break;
			// Each byte becomes one char, so non-ASCII bytes are not decoded as multi-byte text.
			m_Buf.append((char) b);
		}
		String line = m_Buf.toString();

		return line;
	}

	public void println(String s) throws IOException {
		((PrintStream) m_OutputStream).print(s);
		// Lines always end with CRLF, as HTTP expects, whatever the platform's line separator is.
		m_OutputStream.write('\r');
		m_OutputStream.write('\n');
	}

	public void println() throws IOException {
		println("");
	}

}
