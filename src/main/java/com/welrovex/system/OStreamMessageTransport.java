/*
 * Frames messages as length-prefixed byte records on a stream session and reads them back for a
 * listener. sendMessage writes a 4-byte total length, then the to-address, from-address and body
 * (each preceded by a 4-byte length), then a 4-byte session id. Frames built before setSession are
 * queued and written once a session is attached. deliver is polled to read at most one frame per
 * call, using a head/body state kept across calls. deliverMessage passes non-negative session ids
 * to the listener as requests and negative ones as replies.
 */
package com.welrovex.system;

import com.welrovex.client.OTypeCoder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class OStreamMessageTransport implements IMessageTransport {
	/**
	 * Input states that persist across deliver calls: waiting for the 4-byte size header, or for a
	 * body of m_InputBodySize bytes announced by an earlier header.
	 */
	public static final int INPUT_WAIT_HEAD = 0;
	public static final int INPUT_WAIT_BODY = 1;

	IStreamSession m_StreamSession;
	int m_InputState = INPUT_WAIT_HEAD;
	int m_InputBodySize;

	long m_LastActivity;

	IMessageTransportListener m_MessageTransportListener;
	
	/**
	 * Frames built while no session was attached, kept in send order until setSession writes them.
	 */
	ArrayList m_QueuedMessages = new ArrayList();
	
	public OStreamMessageTransport(IMessageTransportListener listener) {
		m_MessageTransportListener = listener;
	}

	public synchronized void setSession(IStreamSession session) throws Exception {
		m_StreamSession = session;
		
		OutputStream out = m_StreamSession.getOutputStream();
		// The count is taken before the loop, and each remove(0) takes the oldest frame, so frames
		// go out in first-in, first-out order.
		int n = m_QueuedMessages.size();
		
		for (int i = 0; i < n; i++) {
			byte[] payload = (byte[])m_QueuedMessages.remove(0);
			out.write(payload);
		}
	}

	public synchronized IStreamSession getStreamSession() {
		return m_StreamSession;
	}
	
	public void close() throws Exception {
		IStreamSession session = getStreamSession();
		if (session != null) {
			session.close();
		}
	}

	public int getDeliveryCost(OMessageAddress to_address) {
		return 0;
	}

	public long getLastActivity() {
		return m_LastActivity;
	}

	public boolean isLive() throws Exception {
		IStreamSession session = getStreamSession();
		if (session != null) {
			return session.isLive();
		}
		// With no session attached yet, the transport reports itself live.
		return true;
	}
	
	public void sendMessage(OMessageAddress to_address, OMessageAddress from_address, byte[] msg, int sessionid, boolean terminate) throws Exception {
		byte[] b_to_adr = OTypeCoder.toBytes(to_address.m_URI);
		byte[] b_from_adr = OTypeCoder.toBytes(from_address.m_URI);
		// The 16 covers the three length fields plus the session id. For example, 5- and 7-byte
		// addresses and a 10-byte body give 38, and the payload is 42 bytes, because the leading
		// prefix is not counted in its own value.
		int total_msg_length = b_to_adr.length + b_from_adr.length + msg.length + 16;

		byte[] payload = new byte[total_msg_length + 4];
		int writepos = 0;

		OTypeCoder.toBytes(total_msg_length, payload
				, writepos);
		writepos += 4;

		OTypeCoder.toBytes(b_to_adr.length, payload, writepos);
		writepos += 4;
		System.arraycopy(b_to_adr, 0, payload, writepos, b_to_adr.length);
		writepos += b_to_adr.length;

		OTypeCoder.toBytes(b_from_adr.length, payload, writepos);
		writepos += 4;
		System.arraycopy(b_from_adr, 0, payload, writepos, b_from_adr.length);
		writepos += b_from_adr.length;

		OTypeCoder.toBytes(msg.length, payload, writepos);
		writepos += 4;
		System.arraycopy(msg, 0, payload, writepos, msg.length);
		writepos += msg.length;

		OTypeCoder.toBytes(sessionid, payload, writepos);

		IStreamSession stream;
		// The null check and the enqueue happen under the same lock as setSession, so a frame
		// cannot slip in between the queue being drained and the session being set. The write
		// itself happens outside the lock.
		synchronized (this) {
			stream = m_StreamSession;
			if (stream == null) {
				m_QueuedMessages.add(payload);
				return;
			}
		}
		OutputStream output = stream.getOutputStream();
		output.write(payload);
		output.flush();
		m_LastActivity = System.currentTimeMillis();
	}
	
	private void deliverMessage(byte[] payload) throws Exception {
		String sz_to_adr;
		String sz_from_adr;
		byte[] b_msg;

		int readpos = 0;

		int b_to_adr_len = readLength(payload, readpos);
		readpos += 4;
		byte[] b_to_adr = new byte[b_to_adr_len];
		System.arraycopy(payload, readpos, b_to_adr, 0, b_to_adr_len);
		sz_to_adr = OTypeCoder.toString(b_to_adr);
		readpos += b_to_adr_len;

		int b_from_adr_len = readLength(payload, readpos);
		readpos += 4;
		byte[] b_from_adr = new byte[b_from_adr_len];
		System.arraycopy(payload, readpos, b_from_adr, 0, b_from_adr_len);
		sz_from_adr = OTypeCoder.toString(b_from_adr);
		readpos += b_from_adr_len;

		int b_msg_len = readLength(payload, readpos);
		readpos += 4;
		b_msg = new byte[b_msg_len];
		System.arraycopy(payload, readpos, b_msg, 0, b_msg_len);
		readpos += b_msg_len;

		// At least 4 bytes must remain for the session id; any trailing bytes beyond it are
		// ignored.
		if (payload.length - readpos < 4) {
			throw new IOException("Malformed message.");
		}
		int sessionid = OTypeCoder.toInt(payload, readpos);

		if (sessionid >= 0) {
			m_MessageTransportListener.deliverRequest(this
					, new OMessageAddress(sz_to_adr), new OMessageAddress(sz_from_adr)
					, b_msg, sessionid);
		} else {
			boolean terminate = m_MessageTransportListener.deliverReply(this
					, new OMessageAddress(sz_to_adr), new OMessageAddress(sz_from_adr)
					, b_msg, sessionid);
			if (terminate) {
				close();
			}
		}
	}
	
	/**
	 * Checks that a 4-byte length field exists and that its value fits in what follows. For a
	 * 20-byte payload read at position 0, lengths from 0 to 16 are accepted.
	 */
	private static int readLength(byte[] payload, int readpos) throws IOException {
		if (readpos < 0 || payload.length - readpos < 4) {
			throw new IOException("Malformed message.");
		}
		int len = OTypeCoder.toInt(payload, readpos);
		if (len < 0 || len > payload.length - readpos - 4) {
			throw new IOException("Malformed message.");
		}
		return len;
	}

	/**
	 * 
	 * @return true if a message was delivered
	 * @throws Exception
	 */
	public boolean deliver() throws Exception {
		// setSession must have been called first, because m_StreamSession is used here without a
		// null check.
		if (!m_StreamSession.isLive()) {
			return false;
		}
		
		boolean delivered_message = false;
		
		OBufferedInputStream buffered_input = new OBufferedInputStream(
				m_StreamSession.getInputStream());
		int avail = buffered_input.available();

		// The header is read only when 4 bytes are available; otherwise the call returns false
		// with the state unchanged. Sizes below 16 are rejected because the body must hold three
		// lengths and a session id.
		if (m_InputState == INPUT_WAIT_HEAD && avail >= 4) {
			byte[] size = new byte[4];
			int read = buffered_input.read(size, 0, 4);
			if (read < 0) {
				System.out.println("Internal Error!");
				return false;
			}
			int body_size = OTypeCoder.toInt(size, 0);
			if (body_size < 16) {
				throw new IOException("Invalid message size.");
			}
			m_InputBodySize = body_size;
			m_InputState = INPUT_WAIT_BODY;
		}
		if (m_InputState == INPUT_WAIT_BODY) {
			// memory follows the bytes that arrive, not the size the peer announced
			byte[] body = buffered_input.readNBytes(m_InputBodySize);
			int read = body.length;
			// A short result means the input ended before the whole announced body arrived.
			if (read < m_InputBodySize) {
				throw new IOException("Insufficient data read.");
			}
			deliverMessage(body);
			// The state returns to WAIT_HEAD only after a successful delivery; if deliverMessage
			// throws, the state stays at WAIT_BODY.
			m_InputState = INPUT_WAIT_HEAD;
			delivered_message = true;
		}

		// The timestamp is refreshed on every poll of a live session, even when no message was
		// delivered.
		m_LastActivity = System.currentTimeMillis();
		return delivered_message;
	}
}
