/*
 * Routes requests to per-address transports through one shared instance. On the first use of an
 * address, queueRequest creates and starts a transport and its queue, then appends the request.
 * Transports pull work with nextQueuedRequest, and requeueRequest puts a request back at the
 * front. doRequest polls every 100 ms until a reply is set or shutDown clears the live flag.
 */
package com.welrovex.proxy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OHTTPRequestBroker {

	static OHTTPRequestBroker g_Instance;

	Hashtable m_Transports;
	Hashtable m_TransportQueues;
	boolean m_Live = true;

	/**
	 * Lazily created on the first call; the proxy sessions reach the broker through this method.
	 */
	public static OHTTPRequestBroker getInstance() {
		if (g_Instance == null)
			g_Instance = new OHTTPRequestBroker();
		return g_Instance;
	}

	public OHTTPRequestBroker() {
		m_Transports = new Hashtable();
		m_TransportQueues = new Hashtable();
	}

	public OHTTPReply doRequest(OHTTPRequest request) {
		queueRequest(request);
		// If the broker is shut down before a reply arrives, the loop exits and null is returned.
		while (request.getReply() == null && isLive())
			request.idle(100);
		return request.getReply();
	}

	public synchronized boolean isLive() {
		return m_Live;
	}

	public synchronized void shutDown() {
		m_Live = false;
		Enumeration addresses = m_Transports.keys();
		while (addresses.hasMoreElements()) {
			String address = (String) addresses.nextElement();
			OHTTPRequestTransport transport = (OHTTPRequestTransport) m_Transports
					.get(address);
			transport.shutDown();
		}
	}

	/**
	 * Queues the same packet on every transport currently registered.
	 */
	public void broadcastDatagram(byte[] packet) {
		Enumeration addresses = m_Transports.keys();
		while (addresses.hasMoreElements()) {
			String address = (String) addresses.nextElement();
			OHTTPRequestTransport transport = (OHTTPRequestTransport) m_Transports
					.get(address);
			transport.queuePacket(packet);
		}
	}

	public void sendDatagram(String address, byte[] packet) {
		OHTTPRequestTransport transport = (OHTTPRequestTransport) m_Transports
				.get(address);
		transport.queuePacket(packet);
	}

	synchronized void queueRequest(OHTTPRequest request) {
		// Look up transport, creating it if necessary
		if (m_Transports.get(request.m_TargetAddress) == null) {
			OHTTPRequestTransport transport = newTransport(request.m_TargetAddress);
			transport.start();
			m_Transports.put(request.m_TargetAddress, transport);
			m_TransportQueues.put(request.m_TargetAddress, new Vector());
		}
		Vector queue = (Vector) m_TransportQueues.get(request.m_TargetAddress);
		queue.add(request);
	}

	/**
	 * Inserting at the front lets a retried request run before newer ones. After
	 * removeTransportNotQueue, the kept queue is reused, and a new transport is started without
	 * creating a new queue.
	 */
	synchronized void requeueRequest(OHTTPRequest request) {
		Vector queue = (Vector) m_TransportQueues.get(request.m_TargetAddress);
		queue.add(0, request);
		if (m_Transports.get(request.m_TargetAddress) == null) {
			OHTTPRequestTransport transport = newTransport(request.m_TargetAddress);
			transport.start();
			m_Transports.put(request.m_TargetAddress, transport);
		}
	}

	private OHTTPRequestTransport newTransport(String target_address) {
		OHTTPRequestTransport transport = new OHTTPRequestTransport(
				target_address, this);
		return transport;
	}

	public synchronized void removeTransport(String target_address) {
		m_Transports.remove(target_address);
		m_TransportQueues.remove(target_address);
	}

	public synchronized void removeTransportNotQueue(String target_address) {
		m_Transports.remove(target_address);
	}

	/**
	 * Returns null when the address has no queue or the queue is empty; otherwise removes and
	 * returns the oldest entry.
	 */
	public synchronized OHTTPRequest nextQueuedRequest(String target_address) {
		Vector queue = (Vector) m_TransportQueues.get(target_address);
		if (queue == null)
			return null;
		if (queue.size() > 0)
			return (OHTTPRequest) queue.remove(0);
		else
			return null;
	}

}
