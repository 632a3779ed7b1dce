/*
 * Wraps an OutputStream and sends data as packets of at most 128 bytes. Each packet is a one-byte
 * length followed by the data, zero-padded to a multiple of 16 bytes. If setKey has stored a key,
 * the data is encrypted block by block with Rijndael_Algorithm; otherwise it is copied as is.
 * Bytes from both write methods collect in m_Buffer, and a packet is emitted when 128 bytes are
 * buffered, on flush, and on close when data remains.
 */
package com.welrovex.system;

import com.welrovex.security.Rijndael_Algorithm;

import java.io.IOException;
import java.io.OutputStream;

public class EncryptedOutputStream extends OutputStream implements IBufferedOutputStream{
	public static final int BLOCKSIZE = 16;
	OutputStream m_Output;
	private int m_BufferWritePos = 0;
	/**
	 * Holds at most 128 plain bytes, a multiple of BLOCKSIZE, so the padding step never writes
	 * past its end.
	 */
	byte[] m_Buffer = new byte[128];
	byte[] m_EncryptedBuffer = new byte[128];
	byte[] m_Block = new byte[16];
	Object m_SecretKey;

	public EncryptedOutputStream(OutputStream out){
		this.m_Output = out;
	}
	
	/**
	 * Reports only what the wrapped stream says it buffers; bytes still held in m_Buffer are not
	 * counted.
	 */
	public int getBufferedDataSize(){
		if (m_Output instanceof IBufferedOutputStream){
			return ((IBufferedOutputStream)m_Output).getBufferedDataSize(); 		
		} else {
			return 0;
		}
	}
	
	public void setKey(Object secretkey){
		this.m_SecretKey = secretkey;
	}

	public synchronized void write(byte[] buf, int offset, int len) throws IOException{
		int n = len;
		// Clamps the count so that a len running past the end of the array copies only up to that
		// end.
		if ((offset+len) > buf.length){
			n = (buf.length-offset);
		}
		
		if (m_BufferWritePos == 128){
			flushPacket();
		}
		
		for (int i=0; i<n; i++){
			m_Buffer[m_BufferWritePos]=buf[offset+i];
			m_BufferWritePos++;
			
			if (m_BufferWritePos == 128){
				flushPacket();
			}
		}
	}

	private synchronized void writeByte(byte b) throws IOException{
		m_Buffer[m_BufferWritePos]=b;
		m_BufferWritePos++;
		
		if (m_BufferWritePos == 128){
			flushPacket();
		}
	}
	
	public synchronized void write(int ib) throws IOException{
		byte b;
		// Maps 0x80..0xFF to -128..-1, so 0xC8 (200) becomes 200 - 256 = -56.
		if (ib < 0x80){
			b = (byte)ib;
		}else{
			b = (byte) (ib - 0x100);
		}
		m_Buffer[m_BufferWritePos]=b;
		m_BufferWritePos++;
		
		if (m_BufferWritePos == 128){
			flushPacket();
		}
	}
	
	public synchronized void flush() throws IOException {
		flushPacket();
		m_Output.flush();
	}
	
	private synchronized void flushPacket() throws IOException {
		
		// Write Data Length
		m_Output.write(m_BufferWritePos);
		
		int actualsize = m_BufferWritePos;
		
		// Add padding
		int r = m_BufferWritePos % BLOCKSIZE;
		if (r>0){
			int pad = BLOCKSIZE-r;

			for (int i=0;i<pad;i++){
				m_Buffer[m_BufferWritePos+i] = 0;
			}

			actualsize = m_BufferWritePos + pad;
		}
		
		if (m_SecretKey == null){		
			System.arraycopy(m_Buffer, 0, m_EncryptedBuffer, 0, actualsize);
		} else {
			
			// Encrypt data
			for (int i=0; i<actualsize; i+=BLOCKSIZE){
				Rijndael_Algorithm.blockEncrypt(m_Buffer, i, m_Block, m_SecretKey);
				System.arraycopy(m_Block, 0, m_EncryptedBuffer, i, BLOCKSIZE);
			}
			
		}	
		
		// Write encrypted data
		m_Output.write(m_EncryptedBuffer, 0, actualsize);
		
		// Flush
		try {
			m_Output.flush();
			
			// The position is reset only after the flush returns normally.
			m_BufferWritePos = 0;
			
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void close() throws IOException {
		try {
			// Any remaining bytes are sent first, and the wrapped stream is closed even if that
			// send throws.
			if (m_BufferWritePos > 0){
				flushPacket();
			}
		} finally {
			m_Output.close();
		}
	}
}
