/*
 * Wraps another stream session so that reads are decrypted and writes encrypted with a Rijndael
 * key, while liveness checks and close pass straight through. The wrapping streams are built on
 * first request and take the key held at that moment. setKey must therefore be called before
 * getInputStream or getOutputStream for the key to apply.
 */
package com.welrovex.p2p;

import com.welrovex.security.Rijndael_Algorithm;
import com.welrovex.system.DecryptedInputStream;
import com.welrovex.system.EncryptedOutputStream;
import com.welrovex.system.IStreamSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSecurePeerSession implements IStreamSession
{
	IStreamSession m_StreamSession;
	Object m_SecretKey;
	DecryptedInputStream m_DecryptedInputStream;
	EncryptedOutputStream m_EncryptedOutputStream;

	public OSecurePeerSession( IStreamSession session )
	{
		m_StreamSession = session;
	}
	
	@Override
	public boolean isLive() throws IOException 
	{
		return m_StreamSession.isLive();
	}

	@Override
	public void close() throws IOException 
	{
		m_StreamSession.close();
	}

	public void setKey( byte[] key ) 
	{
		// A null key is ignored, leaving any earlier key in place.
		if( key != null )
			m_SecretKey = Rijndael_Algorithm.makeKey( key );
	}
	
	@Override
	public InputStream getInputStream() throws IOException 
	{
		// Later calls return the same wrapper, so a key set after this point does not reach it.
		if( m_DecryptedInputStream == null )
		{
			m_DecryptedInputStream = new DecryptedInputStream( m_StreamSession.getInputStream() );
			m_DecryptedInputStream.setKey( m_SecretKey );
		}
		
		return m_DecryptedInputStream;
	}

	@Override
	public OutputStream getOutputStream() throws IOException 
	{
		if( m_EncryptedOutputStream == null )
		{
			m_EncryptedOutputStream = new EncryptedOutputStream( m_StreamSession.getOutputStream() );
			m_EncryptedOutputStream.setKey( m_SecretKey );
		}
		
		return m_EncryptedOutputStream;
	}

}
