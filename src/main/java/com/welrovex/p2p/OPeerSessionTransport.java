/*
 * Polls a stream session about once per second on its own thread, and when input bytes are waiting
 * and the transport is an OStreamMessageTransport, asks that transport to deliver them. Any
 * exception ends the loop and marks the thread not live.
 */
package com.welrovex.p2p;

import com.welrovex.system.IMessageTransport;
import com.welrovex.system.IStreamSession;
import com.welrovex.system.OStreamMessageTransport;

public class OPeerSessionTransport extends Thread
{
	IStreamSession m_Session;
	IMessageTransport m_Transport = null;
	boolean m_Live;

	public OPeerSessionTransport( IStreamSession session, IMessageTransport transport ) 
	{
		m_Session = session;
		m_Transport = transport;
		m_Live = true;
	}
	
	public void run()
	{
		try
		{
			while( isLive() )
			{
				if( m_Session.getInputStream().available() > 0 )
				{
					if( m_Transport instanceof OStreamMessageTransport )
						((OStreamMessageTransport)m_Transport).deliver();
				}

				// close() does not wake this wait, so the loop stops only after the current
				// one-second wait ends.
				idle( 1000 );
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		finally
		{
			close();
		}

	}
	
	public void close()
	{
		m_Live = false;
	}

	public boolean isLive()
	{
		return m_Live;
	}

	private void idle( int timeout )
	{
		try
		{
			synchronized( this )
			{
				this.wait( timeout );
			}
		}
		catch( InterruptedException ex )
		{
		}
	}
	
}
