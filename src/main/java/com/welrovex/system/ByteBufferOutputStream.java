/*
 * Acts as an in-memory pipe: the write methods append bytes to a growable ByteBuffer and the read
 * methods consume them from m_ReadPos, so one object is both the output side and the input side.
 * Readers block by looping on idle(), which trims consumed bytes through cleanup() and waits up to
 * 100 ms, until enough bytes are buffered or close() has been called. Every write notifies one
 * thread waiting on this stream and, when set, one thread waiting on the listener object. A mark
 * pins the buffer head so reset() can rewind, and cleanup() keeps every byte from the mark onward.
 */
package com.welrovex.system;

import java.io.IOException;
import java.io.OutputStream;

public class ByteBufferOutputStream extends OutputStream implements IBufferedOutputStream {
	
	ByteBuffer m_Buffer;
	/**
	 * One-byte scratch array shared by read() and write(int); it is only touched while holding
	 * this stream's lock.
	 */
	byte[] m_ByteBuffer = new byte[1];
	boolean m_Open;
	/**
	 * m_MarkPos of -1 means no mark is set.
	 */
	int m_ReadPos, m_MarkPos;
	Object m_Listener;
	
	public ByteBufferOutputStream() {
		m_Open = true;
		m_MarkPos = -1;
		m_Buffer = new ByteBufferBaseImpl();
	}
	
	public void setListener(Object listener) {
		m_Listener = listener;
	}
	
	public synchronized boolean isOpen() {
		return m_Open;
	}
	
	@Override
	public int getBufferedDataSize() {
		return available();
	}
	
	/**
	 * Unread byte count is the buffered total minus what was consumed, e.g. 10 buffered with
	 * m_ReadPos 4 gives 6.
	 */
	public synchronized int available() {
		int size = m_Buffer.getSize();
		return size - m_ReadPos;
	}
	
	public synchronized void close() {
		m_Open = false;
	}
	
	public void flush() {
	}
	
	public synchronized void mark(int readlimit) {
		m_MarkPos = m_ReadPos;
	}
	
	public byte[] peek(int len) {
		if (available() < len) return null;
		
		byte[] buf = new byte[len];
		synchronized (this) {
			m_Buffer.copy(m_ReadPos, buf, 0, len);
		}
		return buf;
	}
	
	public int read() {
		
		// Polls instead of waiting indefinitely, so a close(), which sends no notify, is still
		// noticed within about 100 ms.
		while (available() < 1 && isOpen()) {
			idle();
		}
		
		if (available() < 1) return -1;
		
		synchronized (this) {
			m_Buffer.copy(m_ReadPos, m_ByteBuffer, 0, 1);
			m_ReadPos += 1;
			// map the signed byte to 0..255
			int i = (m_ByteBuffer[0] >= 0)? m_ByteBuffer[0]: (m_ByteBuffer[0] + 256);
			return i;
		}
	}
	
	public int read(byte buf[]) throws IOException {
		
		while (available() < buf.length && isOpen()) {
			idle();
		}
		
		// Reached only after close() with fewer than buf.length bytes left; a partial read is
		// never returned.
		if (available() < buf.length) throw new IOException();
		
		synchronized (this) {
			m_Buffer.copy(m_ReadPos, buf, 0, buf.length);
			m_ReadPos += buf.length;
			return buf.length;
		}
	}
	
	public int read(byte buf[], int offset, int len) throws IOException {
		
		while (available() < len && isOpen()) {
			idle();
		}
		
		if (available() < len) throw new IOException();
		
		synchronized (this) {
			m_Buffer.copy(m_ReadPos, buf, offset, len);
			m_ReadPos += len;
			return len;
		}
	}
	
	public synchronized void reset() {
		if (m_MarkPos >= 0) {
			m_ReadPos = m_MarkPos;
		}
	}
	
	public boolean markSupported() {
		return true;
	}
	
	public synchronized void write(byte[] buf) throws IOException {
		try {
			m_Buffer.append(buf, 0, buf.length);
			// Wakes a reader waiting in idle() so it need not sit out the 100 ms timeout.
			notify();
			if (m_Listener != null) {
				synchronized (m_Listener) {
					m_Listener.notify();
				}
			}
		}
		catch (Exception e) {
			throw new IOException();
		}
	}
	
	public synchronized void write(byte[] buf, int begin, int len) throws IOException {
		try {
			m_Buffer.append(buf, begin, len);
			notify();
			if (m_Listener != null) {
				synchronized (m_Listener) {
					m_Listener.notify();
				}
			}
		}
		catch (Exception e) {
			throw new IOException();
		}
	}
	
	public synchronized void write(int b) throws IOException {
		try {
			// Maps an unsigned value to a signed byte, e.g. 200 becomes -56.
			if (b < 128)
				m_ByteBuffer[0] = (byte) b;
			else
				m_ByteBuffer[0] = (byte) (b - 256);
			m_Buffer.append(m_ByteBuffer, 0, 1);
			notify();
			if (m_Listener != null) {
				synchronized (m_Listener) {
					m_Listener.notify();
				}
			}
		}
		catch (Exception e) {
			throw new IOException();
		}
	}

	/**
	 * Drops bytes that can no longer be read: with a mark at 5 and read position 8, bytes 0..4 go
	 * and the positions become 0 and 3; with no mark, everything before the read position goes.
	 */
	public synchronized void cleanup() {
		try {
			if (m_MarkPos > 0) {
				m_Buffer.delete(0, m_MarkPos);
				m_ReadPos -= m_MarkPos;
				m_MarkPos = 0;
			}
			else if (m_MarkPos < 0 && m_ReadPos > 0) {
				m_Buffer.delete(0, m_ReadPos);
				m_ReadPos = 0;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void idle() {
		try {
			cleanup();
			synchronized (this) {
				wait(100);
			}
		}
		catch (InterruptedException e) {
		}
	}
	
}
