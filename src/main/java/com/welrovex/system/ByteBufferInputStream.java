/*
 * Works as an in-memory pipe: write calls append bytes to a ByteBufferBaseImpl and wake waiters,
 * while read calls take bytes from m_ReadPos onward, polling until enough bytes exist or the
 * stream is closed. Each polling round runs cleanup, which deletes consumed bytes from the front
 * of the buffer, so positions are relative to the current buffer start. A mark protects bytes from
 * the mark on against that trimming, so reset can rewind to it.
 */
package com.welrovex.system;

import java.io.IOException;
import java.io.InputStream;

public class ByteBufferInputStream
extends
	InputStream
{
	ByteBuffer m_Buffer;
	byte[] m_ByteBuffer = new byte[1]; //a reused one-element byte buffer for ByteBuffer read/write ops
	int m_ReadPos;
	int m_MarkPos = -1;
	boolean m_Open = true;
	Object m_Listener;

	public ByteBufferInputStream()
	{
		m_Buffer = new ByteBufferBaseImpl();
	}

	public void setListener(Object listener)
	{
		m_Listener = listener;
	}

	public synchronized boolean isOpen()
	{
		return m_Open;
	}

	public synchronized int available()
	{
		int size = m_Buffer.getSize();
		return size - m_ReadPos;
	}

	public synchronized void close()
	{
		m_Open = false;
	}

	public void flush()
	{
	}

	public synchronized void mark(int readlimit)
	{
		m_MarkPos = m_ReadPos;
	}

	/**
	 * Returns the next len bytes without advancing m_ReadPos, or null without waiting if fewer are
	 * buffered.
	 */
	public byte[] peek(int len)
	{
		if ( available() < len )
		{
			return null;
		}
		byte[] buf = new byte[len];
		synchronized( this )
		{
			m_Buffer.copy( m_ReadPos , buf , 0 , len );
		}
		return buf;
	}

	public int read()
	{
		while ( available() < 1 && isOpen() ) { idle(); }
		if ( available() < 1 )
		{
			return -1;
		}
		synchronized( this )
		{
			m_Buffer.copy( m_ReadPos , m_ByteBuffer , 0 , 1 );
			++m_ReadPos;
			// Maps the signed byte into the 0 to 255 range that read must return, so -1 becomes
			// 255.
			int i = m_ByteBuffer[0];
			if ( i >= 0 )
			{
				return i;
			}
			else
			{
				return i + 256;
			}
		}
	}

	/**
	 * Waits until the whole array can be filled and throws IOException if the stream closes with
	 * fewer bytes buffered.
	 */
	public int read(byte[] buf)
	throws IOException
	{
		while ( available() < buf.length && isOpen() ) { idle(); }
		if ( available() < buf.length )
		{
			throw new IOException();
		}
		synchronized( this )
		{
			m_Buffer.copy( m_ReadPos , buf , 0 , buf.length );
			m_ReadPos += buf.length;
			return buf.length;
		}
	}

	public int read(byte[] buf, int offset, int len)
	throws IOException
	{
		while ( available() < len && isOpen() ) { idle(); }
		int n = available();
		if ( n < len )
		{
			throw new IOException( "Unexpected end of message. "
							+ "Expected " + len + " bytes, got " + n + " bytes." );
		}
		synchronized( this )
		{
			m_Buffer.copy( m_ReadPos , buf , offset , len );
			m_ReadPos += len;
		}
		return len;
	}

	public synchronized void reset()
	{
		if ( m_MarkPos >= 0 )
		{
			m_ReadPos = m_MarkPos;
		}
	}

	public boolean markSupported()
	{
		return true;
	}

	public synchronized void write(byte[] buf)
	throws IOException
	{
		try
		{
			m_Buffer.append( buf , 0 , buf.length );
			notify();

			if( m_Listener != null )
			{
				synchronized( m_Listener )
				{
					m_Listener.notify();
				}
			}
		}
		catch( Exception e )
		{
			throw new IOException();
		}
	}

	public synchronized void write(byte[] buf, int begin, int len)
	throws IOException
	{
		try
		{
			m_Buffer.append( buf , begin , len );
			notify();

			if( m_Listener != null )
			{
				synchronized( m_Listener )
				{
					m_Listener.notify();
				}
			}
		}
		catch( Exception e )
		{
			throw new IOException();
		}
	}

	public synchronized void write(int b)
	throws IOException
	{
		try
		{
			// Values 128 to 255 are shifted into signed range, so 200 is stored as -56.
			if ( b < 128 )
			{
				m_ByteBuffer[0] = (byte)b;
			}
			else
			{
				m_ByteBuffer[0] = (byte)( b - 256 );
			}
			m_Buffer.append( m_ByteBuffer , 0 , 1 );
			notify();

			if( m_Listener != null )
			{
				synchronized( m_Listener )
				{
					m_Listener.notify();
				}
			}
		}
		catch( Exception e )
		{
			throw new IOException();
		}
	}

	public synchronized void cleanup()
	{
		try
		{
			// With a mark only bytes before it are dropped and both positions move back together,
			// so mark 10 and read position 25 become 0 and 15; without a mark, every byte already
			// read is dropped.
			if( m_MarkPos > 0 )
			{
				m_Buffer.delete( 0, m_MarkPos );
				m_ReadPos -= m_MarkPos;
				m_MarkPos = 0;
			}
			else  if( m_MarkPos < 0 && m_ReadPos > 0 )
			{
				m_Buffer.delete( 0, m_ReadPos );
				m_ReadPos = 0;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	private void idle()
	{
		try
		{
			cleanup();
			// The monitor must be held to wait; the 100 ms timeout keeps rechecking for close, and
			// a write's notify ends the wait early.
			synchronized( this ) { wait( 100 ); }
		}
		catch( InterruptedException e )
		{
		}
	}

}
