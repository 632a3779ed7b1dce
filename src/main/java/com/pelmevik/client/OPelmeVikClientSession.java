/*
 * Runs the client end of a framed socket protocol in which every frame starts with one type byte,
 * and OPelmeVikServiceSession.getBaseType maps that byte to a body layout. The run method calls
 * connect, which opens the socket, wraps it in buffered data streams and sends the login frame. It
 * then calls main, which reads frames until an error or disconnect clears m_Live. Each decoded
 * body goes to the listener. The send methods write the same framing through the shared m_DataOut
 * stream.
 */
package com.pelmevik.client;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.server.OPelmeVikService;
import com.pelmevik.server.OPelmeVikServiceSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Implements Runnable so run can be given to a thread, and each instance owns one socket.
 */
public class OPelmeVikClientSession implements Runnable {

	OPelmeVikService m_PelmeVikService;

	Socket m_Socket;

	String m_ServerIP;
	int m_Port;

	DataInputStream m_DataIn;
	DataOutputStream m_DataOut;

	boolean m_Live;

	IPelmeVikClientListener m_PelmeVikClientListener;

	/**
	 * Binary bodies are read into this array, which grows to the largest size seen and is then
	 * reused, so a listener that keeps the bytes must copy them before the next binary frame
	 * arrives.
	 */
	byte[] m_Buffer;

	String m_Service;
	String m_Credential;

	public OPelmeVikClientSession(String serverip, int port,
			String service, String credential,
			IPelmeVikClientListener listener) {
		m_ServerIP = serverip;
		m_Port = port;
		m_PelmeVikClientListener = listener;
		m_Service = service;
		m_Credential = credential;
	}

	public void run() {
		if (!connect())
			return;
		main();
	}

	/**
	 * Output is buffered, so the login frame reaches the server only because sendLogin flushes. On
	 * any failure, including the login write, the method returns false and m_Live stays false.
	 */
	public boolean connect() {
		try {
			m_Socket = new Socket();
			m_Socket.connect(new InetSocketAddress(m_ServerIP, m_Port));
			InputStream in = m_Socket.getInputStream();
			OutputStream out = m_Socket.getOutputStream();
			m_DataIn = new DataInputStream(new BufferedInputStream(in));
			m_DataOut = new DataOutputStream(new BufferedOutputStream(out));

			sendLogin(OPelmeVikServiceSession.TYPE_LOGIN, m_Service, m_Credential);

			m_Live = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void main() {
		while (m_Live) {
			try {
				// readByte is signed, so a type byte of 200 arrives here as -56.
				int type = m_DataIn.readByte();
				int basetytpe = OPelmeVikServiceSession.getBaseType(type);
				switch (basetytpe) {
				case OPelmeVikServiceSession.BASETYPE_BINARY:
					int size = m_DataIn.readInt();
					// For sizes 100 then 50, the second frame reuses the 100-byte array and the
					// listener is told size 50.
					if (m_Buffer == null || m_Buffer.length < size)
						m_Buffer = new byte[size];
					m_DataIn.readFully(m_Buffer, 0, size);
					m_PelmeVikClientListener.onBinaryMessage(type,
							m_Buffer, 0, size);
					break;
				case OPelmeVikServiceSession.BASETYPE_TEXT:
					String text = m_DataIn.readUTF();
					m_PelmeVikClientListener.onTextMessage(type, text);
					break;
				case OPelmeVikServiceSession.BASETYPE_XML:
					String xmltext = m_DataIn.readUTF();
					ODOM dom = new ODOM();
					dom.createFromFragment(xmltext);
					XMLCursor root = dom.newCursor();
					m_PelmeVikClientListener.onXMLMessage(type, root);
					break;
				case OPelmeVikServiceSession.BASETYPE_FILE:
					String filepath = m_DataIn.readUTF();
					long len = m_DataIn.readLong();
					// the sender's path is kept inside this machine's working folder
					if (!new File(filepath).getCanonicalPath().startsWith(new File("").getCanonicalPath() + File.separator))
						throw new java.io.IOException("File outside the working folder: " + filepath);
					FileOutputStream fos = new FileOutputStream(filepath);
					byte[] buf = new byte[4096];
					long written = 0;
					// Copies at most 4096 bytes per read, so len 10000 takes at least three reads
					// (4096, 4096, 1808). Short reads just loop again.
					while (written < len) {
						long chunksize = len - written;
						if (chunksize > buf.length)
							chunksize = buf.length;
						int chunkread = m_DataIn.read(buf, 0, (int) chunksize);
						// The stream ending before len bytes arrive throws, and the catch below
						// ends the session.
						if (chunkread < 0)
							throw new java.io.EOFException();
						if (chunkread > 0)
							fos.write(buf, 0, chunkread);
						written += chunkread;
					}
					fos.close();
					m_PelmeVikClientListener.onFile(type, filepath);
					break;
				case OPelmeVikServiceSession.BASETYPE_STATUS:
					// The text is read for every status type, login results included, so the next
					// frame starts at the right byte.
					String text2 = m_DataIn.readUTF();
					if (type == OPelmeVikServiceSession.TYPE_LOGIN_OK)
						m_PelmeVikClientListener.onLoginOK(this);
					else if (type == OPelmeVikServiceSession.TYPE_LOGIN_FAILED)
						m_PelmeVikClientListener.onLoginFailed();
					else
						m_PelmeVikClientListener.onStatus(type, text2);
					break;
				case OPelmeVikServiceSession.BASETYPE_CUSTOM:
					// The listener must read exactly this frame's body from the stream, or the
					// next type byte is read from the wrong place.
					m_PelmeVikClientListener.onCustomMessage(type,
							m_DataIn);
				}
			} catch (Exception e) {
				// Any exception, whether from I/O, XML parsing or a listener, ends the loop and
				// closes the socket.
				m_Live = false;
				try {
					m_Socket.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		// Reached only once the loop has ended.
		m_PelmeVikClientListener.onDisconnect();
	}

	public void sendLogin(int type, String service, String login_credential)
			throws Exception {
		m_DataOut.writeByte(type);
		m_DataOut.writeUTF(service);
		m_DataOut.writeUTF(login_credential);
		m_DataOut.flush();
	}

	public void sendBinaryMessage(int type, byte[] binmsg) throws Exception {
		m_DataOut.writeByte(type);
		// The length prefix matches what main reads with readInt before readFully.
		m_DataOut.writeInt(binmsg.length);
		m_DataOut.write(binmsg);
		m_DataOut.flush();
	}

	public void sendTextMessage(int type, String msg) throws Exception {
		m_DataOut.writeByte(type);
		// writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes.
		m_DataOut.writeUTF(msg);
		m_DataOut.flush();
	}

	public void sendXMLMessage(int type, String xml) throws Exception {
		m_DataOut.writeByte(type);
		m_DataOut.writeUTF(xml);
		m_DataOut.flush();
	}

	public void sendFile(int type, String filepath) throws Exception {
		m_DataOut.writeByte(type);
		m_DataOut.writeUTF(filepath);
		File file = new File(filepath);
		// The length is sent before the bytes, and the receiver stops after exactly that many.
		long len = file.length();
		m_DataOut.writeLong(len);
		byte[] buf = new byte[4096];
		FileInputStream fis = new FileInputStream(filepath);
		long written = 0;
		while (written < len) {
			long chunksize = len - written;
			if (chunksize > buf.length)
				chunksize = buf.length;
			int chunkread = fis.read(buf, 0, (int) chunksize);
			if (chunkread > 0)
				m_DataOut.write(buf, 0, chunkread);
			written += chunkread;
		}
		fis.close();
		m_DataOut.flush();
	}

	/**
	 * Writes the type; the caller writes the body and flushes the returned stream.
	 */
	public DataOutputStream sendCustomMessage(int type) throws Exception {
		m_DataOut.writeByte(type);
		return m_DataOut;
	}

	public void sendStatus(int type, String text) throws Exception {
		m_DataOut.writeByte(type);
		m_DataOut.writeUTF(text);
		m_DataOut.flush();
	}

	public void disconnect() throws Exception {
		// Closing the socket makes a pending read in main throw, so that loop ends and reports
		// onDisconnect.
		sendStatus(OPelmeVikServiceSession.TYPE_DISCONNECT, "Bye");
		m_DataOut.flush();
		m_Socket.close();
		m_Live = false;

	}

}
