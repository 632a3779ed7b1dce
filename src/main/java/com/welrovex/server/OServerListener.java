/*
 * Owns the server socket for one port on its own thread, accepting connections and passing each to
 * OServer.onIncomingConnection together with the bound port. It brackets its life with
 * ON_SERVICE_START and ON_SERVICE_END events and stops once stopListening clears its flag.
 */
package com.welrovex.server;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class OServerListener extends Thread 
{
	/**
	 * accept timeout in milliseconds; it bounds how long stopListening takes to act.
	 */
	private static final int k_timeout		 = 1000;
	
	private int 				 m_Port		 = 0;
	private ServerSocket	 	 m_ServerSocket = null;
	private OServer				 m_Server;
	private boolean 			 m_ContinueToListen = true;
	
	public OServerListener(OServer p_server, int p_port, boolean p_secure) throws Exception {
		m_Server = p_server;
		m_Port = p_port;
		// Port -1 creates no socket, and run then only sleeps until stopped.
		if (p_port==-1) return;
		
		if (p_secure) {
			javax.net.ssl.SSLServerSocketFactory sslserversocketfactory =
				(javax.net.ssl.SSLServerSocketFactory)javax.net.ssl
					.SSLServerSocketFactory.getDefault();

			m_ServerSocket = (javax.net.ssl.SSLServerSocket)sslserversocketfactory
				.createServerSocket(p_port);
		}
		else {
			// create unbound ServerSocket
			m_ServerSocket = new ServerSocket(); 
			// bind sockets even when they are in the TIME_WAIT state
			m_ServerSocket.setReuseAddress(true);
			// bind the socket to port p_port
			m_ServerSocket.bind(new InetSocketAddress(m_Port));
			
		}
		// Replaces the requested port with the bound one, so a request for port 0 reports the port
		// the OS chose.
		m_Port = m_ServerSocket.getLocalPort();
		// With this timeout, accept throws SocketTimeoutException, an InterruptedIOException,
		// every second, letting the loop recheck isListening.
		m_ServerSocket.setSoTimeout(k_timeout);
	}
	
	public int getLocalPort() { return m_Port; }
	
	public void run() {		
		m_Server.sendEvent(new OServerEvent(this, OServerEvent.ON_SERVICE_START, null));

		Socket socket = null;
		try {
			
		
		while (this.isListening()) {
			try {
				if (m_ServerSocket!=null) {	
					socket = m_ServerSocket.accept();
					m_Server.sendEvent(new OServerEvent(this, OServerEvent.ON_SERVICE_ACCEPT, null));
					// The bound port is the key OServer uses to find the service.
					m_Server.onIncomingConnection(m_Port, socket);
				}
				else this.sleep(k_timeout);
				onIdle();
			}
			catch (InterruptedIOException ex) { }
			catch (Exception exception) { 
				exception.printStackTrace(); 
			}
		}
		
		} finally {
			// Runs even if the loop exits abnormally, so the port is released before
			// ON_SERVICE_END is sent.
			try { if(m_ServerSocket!=null) m_ServerSocket.close(); }
			catch (IOException ex) { ex.printStackTrace(); }    
		}
		
		m_Server.sendEvent(new OServerEvent(this, OServerEvent.ON_SERVICE_END, null));
	}
	
	public synchronized boolean isListening() { return m_ContinueToListen; }
	
	public synchronized void stopListening() { m_ContinueToListen = false; }
	
	protected synchronized void onIdle() throws Exception { }
}
