/*
 * Reads a framed byte stream in which each packet has a one-byte plain size followed by a payload
 * padded up to whole 16-byte blocks. fetchPacket reads one packet, decrypts it block by block with
 * Rijndael_Algorithm when a key is set, or copies it otherwise. read() serves bytes from m_Buffer
 * and fetches the next packet once the current one is drained. A packet size of 0 means nothing is
 * buffered, and -1 marks the end of the stream.
 */
package com.welrovex.system;

import com.welrovex.security.Rijndael_Algorithm;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class DecryptedInputStream extends InputStream {
	public static final int BLOCKSIZE = 16;
	
	IDecryptedInputStreamListener m_Listener;
	Socket m_Socket;
	int m_SoTimeout;
	
	InputStream m_Input;
	// a one-byte size header allows up to 255 plain bytes, padded to 256
	byte[] m_Buffer = new byte[BLOCKSIZE * 16];
	/**
	 * Holds the padded payload, at most 256 bytes, before decryption.
	 */
	byte[] m_EncryptedBuffer = new byte[BLOCKSIZE * 16];
	byte[] m_Block = new byte[BLOCKSIZE];
	int m_BufferReadPos;
	int m_PacketSize;
	/**
	 * Null means packets are passed through without decryption.
	 */
	Object m_SecretKey;
	
	public DecryptedInputStream(InputStream in) {
		m_Input = in;
	}
	

	public void setSoTimeout(Socket socket, int timeout) {
		m_Socket = socket;
		m_SoTimeout = timeout;
	}
	
	/**
	 * If nothing is buffered but the source has bytes, a whole packet is fetched, which may block
	 * until its payload arrives, and its size is reported.
	 */
	public int available() throws IOException {
		if ((m_PacketSize - m_BufferReadPos) > 0)
			return (m_PacketSize - m_BufferReadPos);
		
		int available = m_Input.available();
		if (available > 0) {
			fetchPacket();
			return m_PacketSize;
		}
		
		return 0;
	}
	
	public void setKey(Object secretkey) {
		m_SecretKey = secretkey;	
	}
	
	public int read(byte[] buf, int begin, int max) throws IOException {
		boolean read_something = false;
		for(int i = 0; i < max; i++) {
			// After at least one byte, returns early instead of blocking when no packet is
			// buffered and the source reports nothing available.
			if (m_PacketSize == 0 && m_Input.available() == 0 && read_something) return i;
			
			int ib = read();
			if (ib == -1) return i == 0 ? -1 : i;
			read_something = true;
			// Turns the 0..255 value back into a signed byte, e.g. 200 becomes -56.
			byte b = ib > 127 ? (byte)(ib - 256) : (byte)ib;
			buf[begin+i] = b;			
		}
		
		return max;
	}
	
	public int read() throws IOException {
		if (m_PacketSize == -1)
			return -1;
		
		// Loops because a header of 0 gives an empty packet, so another one is fetched.
		while (m_PacketSize == 0)
			fetchPacket();	

		if (m_PacketSize == -1)
			return -1;	
		
		int ib = ((int) m_Buffer[m_BufferReadPos]);
		// Maps the signed byte to 0..255 so that -1 can only mean end of stream.
		if (ib<0) ib = 256 + ib;
		m_BufferReadPos++;
		// Resets once the packet is drained so the next read fetches a new one.
		if (m_BufferReadPos == m_PacketSize) {
			m_PacketSize = 0;
			m_BufferReadPos = 0;
		}	
		return ib;
	}
	
	private boolean fetchPacket() throws IOException {

		// the first byte holds the plain packet size, the payload is padded to whole blocks
		int header = m_Input.read();
		if (header == -1) {
			m_PacketSize = -1;
			return true;
		}
		
		m_PacketSize = header;
		
		int actualsize = m_PacketSize;
		// Pads to a block multiple: a header of 20 gives r 4, pad 12, 32 bytes; 16 stays 16; 0
		// reads nothing.
		int r = actualsize % BLOCKSIZE;
		if (r > 0) {
			int pad = BLOCKSIZE - r;
			actualsize = m_PacketSize + pad;
		}
		int read = 0;
		while (read < actualsize) {
			int maxsize = actualsize - read;
			int chunksize = m_Input.read(m_EncryptedBuffer, read, maxsize);
			// A payload cut short is treated as end of stream.
			if (chunksize < 0) {
				m_PacketSize = -1;
				return true;
			}
			
			read += chunksize;
		}
		
		if (m_SecretKey == null) {
			// Unencrypted
			System.arraycopy(m_EncryptedBuffer, 0, m_Buffer, 0, actualsize);			
		} else {
			// Decrypt
			for(int i = 0; i < actualsize; i+=BLOCKSIZE) {
				// Decrypts the 16 bytes at offset i into m_Block, which is then placed at the same
				// offset in m_Buffer.
				Rijndael_Algorithm.blockDecrypt(m_EncryptedBuffer, i, m_Block, m_SecretKey);
				System.arraycopy(m_Block, 0, m_Buffer, i, BLOCKSIZE);
			}
		}
		return true;
	}
	
	public void close() throws IOException {
		m_Input.close();
	}
	
}
