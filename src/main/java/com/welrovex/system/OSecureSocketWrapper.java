/*
 * Adds encryption to a socket that is already connected. The wrapper keeps the given socket and
 * forwards addresses, options and close to it, while its own streams are built lazily over that
 * socket's streams. connect and bind only print a message. setKey merely stores the key object,
 * and each stream takes the key once when it is created, so setKey must be called before the first
 * getInputStream or getOutputStream. Socket methods not overridden here act on the wrapper's own
 * base socket, which is never connected.
 */
package com.welrovex.system;

import com.welrovex.security.Rijndael_Algorithm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

//+ wraps an existing socket and encrypts/decrypts its streams ...
public class OSecureSocketWrapper extends Socket {
    Object m_SecretKey;
    DecryptedInputStream m_DecryptedInputStream;
    EncryptedOutputStream m_EncryptedOutputStream;

    Socket m_Socket;

    /**
     * The implicit super() call creates an unconnected base socket; only m_Socket carries traffic.
     */
    public OSecureSocketWrapper(Socket socket) throws IOException {
	m_Socket = socket;
    }

    public void setKey(byte[] key) {
	if (key != null) {
	    // Streams created before this call keep their old key.
	    m_SecretKey = Rijndael_Algorithm.makeKey(key);
	}
    }

    /**
     * No connection is made; the wrapped socket must already be connected.
     */
    public void connect(SocketAddress sockaddr) {
	System.out.println("connect not implemented in OSecureScoketWrapper");
    }
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
	System.out.println("connect not implemented in OSecureScoketWrapper");
    }
    public void bind(SocketAddress bindpoint) throws IOException {
	System.out.println("bind not implemented in OSecureScoketWrapper");
    }

    public InetAddress getInetAddress() { return m_Socket.getInetAddress();}
    public InetAddress getLocalAddress() { return m_Socket.getLocalAddress();}
    public int getPort() { return m_Socket.getPort();}
    public int getLocalPort() { return m_Socket.getLocalPort();}
    public SocketAddress getRemoteSocketAddress() { return m_Socket.getRemoteSocketAddress();}
    public SocketAddress getLocalSocketAddress() { return m_Socket.getLocalSocketAddress();}

    public InputStream getInputStream() throws IOException {
	if (m_DecryptedInputStream == null) {
	    // Buffering sits under decryption, and the stream is made once and reused by later calls.
	    m_DecryptedInputStream = new DecryptedInputStream(new BufferedInputStream(m_Socket.getInputStream()));
	    m_DecryptedInputStream.setKey(m_SecretKey);
	}
	return m_DecryptedInputStream;
    }

    public OutputStream getOutputStream() throws IOException {
	if (m_EncryptedOutputStream == null) {
	    m_EncryptedOutputStream = new EncryptedOutputStream(new BufferedOutputStream(m_Socket.getOutputStream()));
	    m_EncryptedOutputStream.setKey(m_SecretKey);
	}
	return m_EncryptedOutputStream;
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
	m_Socket.setTcpNoDelay(on);
    }
    public boolean getTcpNoDelay() throws SocketException {
	return m_Socket.getTcpNoDelay();
    } 
    public void setSoLinger(boolean on, int linger) throws SocketException {
	m_Socket.setSoLinger(on, linger);
    } 
    public int getSoLinger() throws SocketException {
	return m_Socket.getSoLinger();
    } 
    public void setSoTimeout(int timeout) throws SocketException {
	// The timeout goes only to the wrapped socket, not to the decrypting stream as it does in
	// OSecureSocket.
	m_Socket.setSoTimeout(timeout);
    }
    public int getSoTimeout() throws SocketException {
	return m_Socket.getSoTimeout();
    } 
    public void setSendBufferSize(int size) throws SocketException {
	m_Socket.setSendBufferSize(size);
    }
    public int getSendBufferSize() throws SocketException {
	return m_Socket.getSendBufferSize();
    }
    public void setReceiveBufferSize(int size) throws SocketException {
	m_Socket.setReceiveBufferSize(size);
    }
    public int getReceiveBufferSize() throws SocketException {
	return m_Socket.getReceiveBufferSize();
    }
    public void close() throws IOException {
	// Closes the wrapped socket; the base socket is not closed.
	m_Socket.close();
    }
}
