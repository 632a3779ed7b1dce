/*
 * Streams live quote ticks from a Belbera server to one listener on a background thread.
 * subscribeQuotes reads connection settings from the Broker element, stores a query built from the
 * tradable catalog and starts run, which loops until shutDown clears the live flag. On each pass
 * run connects and sends the handshake if needed, resends the query when it has changed, then
 * reads whole 8-byte ticks for the listener. An IO error drops the socket so the next pass
 * reconnects, and a failed connect waits a second before retrying.
 */
package com.alvodor.belbera;

import com.alvodor.common.IQuoteTickListener;
import com.alvodor.common.IQuoteTicker;
import com.alvodor.common.OTradable;
import com.alvodor.common.OTradableCatalog;
import com.welrovex.client.OTypeCoder;
import com.welrovex.xml.XMLCursor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class OBelberaQuoteTicker implements IQuoteTicker, Runnable
{
	String m_ServerIP;
	/**
	 * The Belbera service port, fixed as in OBelberaRuntime.
	 */
	int m_ServerPort = 23471;
	Socket m_Socket;	
	DataInputStream m_In;
	DataOutputStream m_Out;
	int m_ChannelID;
	int m_ClientID;
	String m_FilterClass;

	/**
	 * Holds 4096 bytes, a multiple of 8, so a read that fills the buffer still holds only whole
	 * ticks.
	 */
	byte [] m_Buffer = new byte [4096];
	boolean m_Live = true;
	String m_Query;
	int [] m_Tradables;
	
	IQuoteTickListener m_QuoteTickListener;
	
	public void subscribeQuotes 
		(
			int [] tradables,
			XMLCursor broker_config,
			IQuoteTickListener listener
		) throws Exception
	{
		m_Tradables = tradables;
		m_QuoteTickListener = listener;
		// The Broker element names the Belbera channel as a Belbera Subscription does.
		m_ServerIP = broker_config.getAttributeStringValue ("ServerIP");
		m_ChannelID = Integer.parseInt (broker_config.getAttributeStringValue ("ChannelID"));
		m_ClientID = Integer.parseInt (broker_config.getAttributeStringValue ("ClientID"));
		m_FilterClass = broker_config.getAttributeStringValue ("FilterClass");
		
		// Stored through the synchronized setter so run, on its own thread, picks it up and sends
		// it once connected.
		setQuery (generateQuery (tradables));
		
		m_Live = true;
		
		Thread t = new Thread (this);
		t.start ();
	}
	
	public void unsubscribe () throws Exception
	{
		shutDown ();
	}
	
	public synchronized boolean isLive ()
	{
		return m_Live;
	}

	public synchronized void shutDown ()
	{
		m_Live = false;
	}
	
	/**
	 * Example: one tradable with ID 5 yields
	 * Count=1&ID0=5&Type0=..&Exchange0=..&Symbol0=..&Expiry0=..&StrikePrice0=.., and further
	 * tradables follow with index 1, 2 and so on.
	 */
	public String generateQuery (int [] tradables)
	{
		StringWriter writer = new StringWriter ();
		
		writer.write ("Count=" + tradables.length);
		for (int i=0; i<tradables.length; i++)
		{
			writer.write ("&ID" + i + "=" + tradables [i] + "&");
		
			OTradable tradable = OTradableCatalog.getInstance ().getTradable (tradables [i]);
			
			writer.write ("Type" + i + "=" + tradable.m_Type + "&");
			writer.write ("Exchange" + i + "=" + tradable.m_Exchange + "&");
			writer.write ("Symbol" + i + "=" + tradable.m_Symbol + "&");			
			writer.write ("Expiry" + i + "=" + tradable.m_Expiry + "&");
			writer.write ("StrikePrice" + i + "=" + tradable.m_StrikePrice);
		}
		
		return writer.toString ();
	}
	
	private void reconnect ()
	{
		try 
		{
			if (m_Socket != null) m_Socket.close ();
			m_Socket = new Socket ();
	
			m_Socket.connect (new InetSocketAddress (m_ServerIP, m_ServerPort));
			// A 10 ms read timeout makes reads return often, so run can recheck isLive and the
			// query between them.
			m_Socket.setSoTimeout (10);
			
			m_In = new DataInputStream (new BufferedInputStream (m_Socket.getInputStream ()));
			m_Out = new DataOutputStream (m_Socket.getOutputStream ());
			
			// Handshake fields are sent in the order OBelberaServiceSession.main reads them: two
			// 4-byte ints, an 8-byte long, then the filter class as modified UTF-8.
			m_Out.writeInt (m_ChannelID);
			m_Out.writeInt (m_ClientID);
			m_Out.writeLong (-1);
			m_Out.writeUTF (m_FilterClass);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			// run waits and tries again
			m_Socket = null;
		}
	}
	
	public synchronized void setQuery (String query)
	{
		m_Query = query;
	}

	public synchronized String getQuery ()
	{
		return m_Query;
	}
	
	public void run ()
	{
		// Last query sent on this connection; it is cleared on reconnect so the current query is
		// sent again on the new socket.
		String query = null;
		while (isLive ())
		{
			if (m_Socket == null)
			{
				reconnect ();
				query = null;

				if (m_Socket == null)
				{
					idle (1000);
					continue;
				}
			}
			
			try
			{
				int available = m_In.available ();
				
				String newquery = getQuery ();
				// Compares references, so any String newly stored by setQuery is sent, even one
				// equal in content to the last.
				if (newquery != query) 
				{
					m_Out.writeUTF (newquery);
					query = newquery;
				}
				
				if (available == 0) 
				{
					// Waits up to 10 ms for the next byte; available() stays 0 once the server has closed.
					m_In.mark (1);
					try
					{
						// reset puts the probed byte back so its tick is later read whole; end of
						// stream becomes an EOFException, handled below as an IO error.
						if (m_In.read () < 0) throw new EOFException ();
						m_In.reset ();
					}
					catch (SocketTimeoutException e) { /* OK */ }
					continue;
				}
				
				// read whole 8-byte ticks only, at most one buffer at a time
				if (available > m_Buffer.length) available = m_Buffer.length;			
				// E.g. 21 bytes available gives 16: two ticks are read now and the other 5 bytes
				// wait for the next pass.
				if ((available % 8) != 0) available -= (available % 8); 
				
				m_In.readFully (m_Buffer, 0, available);
				for (int i=0; i<available; i+=8)
				{
					long tick = OTypeCoder.toLong (m_Buffer, i);	
					
					m_QuoteTickListener.onQuoteTick (tick);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace ();
				
				// Any IO error closes the socket and drops it for reconnection.
				try { m_Socket.close (); } catch (IOException ce) { /* OK */ }
				m_Socket = null;
			}
		}
	}
	
	private void idle (long time)
	{
		try 
		{
			synchronized (this) 
			{
				wait (time);
			}
		}
		catch (InterruptedException e) { /* OK */}		
	}
}
