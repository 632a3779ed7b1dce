/*
 * A client socket whose input and output streams are created on first request. Each is wrapped in
 * buffering and then in a decrypting or encrypting stream keyed by a Rijndael key object from
 * setKey. setKey also updates an input stream that already exists. The output stream receives the
 * key only when it is created, so the key should be set before the first getOutputStream call.
 */
package com.welrovex.system;

import com.welrovex.security.Rijndael_Algorithm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class OSecureSocket extends Socket {
    Object m_SecretKey;
    DecryptedInputStream m_DecryptedInputStream;
    EncryptedOutputStream m_EncryptedOutputStream;

    public OSecureSocket() {
    }

    public void setKey(byte[] key) {
	if (key != null) {
	    m_SecretKey = Rijndael_Algorithm.makeKey(key);
	    if (m_DecryptedInputStream != null) {
		m_DecryptedInputStream.setKey(m_SecretKey);
	    }
	}
    }

    public void setSoTimeout(int timeout) throws SocketException {
	super.setSoTimeout(timeout);
	// Applies the timeout to the decrypting stream too, creating that stream if needed; an
	// IOException here is printed, not thrown.
	try {
	    ((DecryptedInputStream)this.getInputStream()).setSoTimeout(this, timeout);
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    public InputStream getInputStream() throws IOException {
	if (m_DecryptedInputStream == null) {
	    m_DecryptedInputStream = new DecryptedInputStream(new BufferedInputStream(super.getInputStream()));
	    m_DecryptedInputStream.setKey(m_SecretKey);
	}
	return m_DecryptedInputStream;
    }

    public OutputStream getOutputStream() throws IOException {
	if (m_EncryptedOutputStream == null) {
	    m_EncryptedOutputStream = new EncryptedOutputStream(new BufferedOutputStream(super.getOutputStream()));
	    m_EncryptedOutputStream.setKey(m_SecretKey);
	}
	return m_EncryptedOutputStream;
    }

    public synchronized void close() throws IOException {
	super.close();
    }
}
