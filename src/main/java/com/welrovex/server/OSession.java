/*
 * Wraps one client connection's input and output streams, bound either to a socket or to an
 * IStreamSession, and offers CRLF line reading and writing. close releases the streams and the
 * underlying connection, then clears all references.
 */
package com.welrovex.server;

import com.welrovex.system.IStreamSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OSession {
	public StringBuffer  	  m_Buf 		 = new StringBuffer();
	public Socket		 	  m_Socket 		 = null;
	public IStreamSession	  m_StreamSession = null;
	public InputStream 		  m_In = null;
	public OutputStream		  m_Out = null;
	
	/**
	 * Only meaningful for socket-bound sessions, because m_Socket stays null after
	 * bind(IStreamSession).
	 */
	public String getRemoteAddress() {
		// Find out who it is
		InetSocketAddress socket_adr = (InetSocketAddress)m_Socket.getRemoteSocketAddress();
		InetAddress host_adr = socket_adr.getAddress();
		return host_adr.getHostAddress();
	}
	public void bind(Socket p_socket) 
	throws IOException {
		m_Socket = p_socket;
		// A read blocked for 30 seconds throws SocketTimeoutException.
		m_Socket.setSoTimeout(30000);
		m_In = new BufferedInputStream(m_Socket.getInputStream());
		m_Out = new BufferedOutputStream(m_Socket.getOutputStream());
	}

	public void bind(IStreamSession p_stream_session) 
	throws IOException {
		m_StreamSession = p_stream_session;
		m_In = p_stream_session.getInputStream();
		m_Out = p_stream_session.getOutputStream();
	}

	public void close() 
	throws IOException {
		try {
			// Close streams
			if (m_In!=null) m_In.close();
			if (m_Out!=null) { m_Out.flush(); m_Out.close(); }
		} finally {
			// Nested finally blocks make sure the socket and stream session are still closed if
			// closing a stream throws.
			try {
				// Close connection
				if (m_Socket!=null) m_Socket.close();
			} finally {
				if (m_StreamSession!=null) m_StreamSession.close();
			}
		}
		
		// Reached only when every close succeeded.
		m_In = null;
		m_Out = null;
		m_Socket = null;
		m_StreamSession = null;
	}
	
	public String readLine() throws IOException 
	{
		int b = -1;
		
		// m_Buf is reused across calls, so each line starts from an empty buffer.
		m_Buf.setLength(0);		
		while ((b=m_In.read())!=-1) {
			if (b==0x0D) continue; // 0x0D is <CR> character
			if (b==0x0A) break;    // 0x0A is <LF> character

			// Each byte becomes one char, so multi-byte characters are not decoded. Example: bytes
			// "ab\r\n" give "ab".
			m_Buf.append((char)b);
		}
		
		// End of stream returns the text read so far, so a closed stream and an empty line both
		// yield "".
		String line = m_Buf.toString();

		return line;
	}
	
	public void println(String p_line) throws IOException 
	{
		if (m_Out instanceof PrintStream) {
			((PrintStream)m_Out).print(p_line);
			m_Out.write(0x0D); // <CR>
			m_Out.write(0x0A);
		}
		else {
			// getBytes uses the platform default charset; output stays buffered until the caller
			// flushes or closes.
			m_Out.write(p_line.getBytes());
			m_Out.write(0x0D); // <CR>
			m_Out.write(0x0A);
		}
	}
	
	public void println() throws IOException { println(""); }
}
