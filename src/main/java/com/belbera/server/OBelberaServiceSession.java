/*
 * Serves one Belbera client connection: reads the handshake sent by the quote ticker, then asks
 * the runtime for a raw tape streamer for that channel and client and runs it inside main until it
 * returns.
 */
package com.belbera.server;

import com.belbera.common.OBelberaRuntime;
import com.belbera.rawtape.ORawTapeStreamer;
import com.welrovex.server.OServer;
import com.welrovex.server.OServerSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class OBelberaServiceSession extends OServerSession
{	
	OBelberaService m_BelberaService;
	boolean m_Live;
	byte [] m_Buffer;
	
	public OBelberaServiceSession (OServer server, OBelberaService service) throws Exception
	{
		super (server);
		
		m_BelberaService = service;
	}
	
	public void main ()
	{
		try 
		{
			DataInputStream datain = new DataInputStream (m_In);
			DataOutputStream dataout = new DataOutputStream (m_Out);	

			// channel_id: 4bytes, client_id: 4bytes, begin_pos: 8bytes, filter class: UTF
			int channelid = datain.readInt ();
			int clientid = datain.readInt ();					
			long beginpos = datain.readLong ();
			String filterclass = datain.readUTF ();
			
			ORawTapeStreamer streamer = OBelberaRuntime.getInstance().getRawTapeStreamer
				(channelid, clientid, datain, dataout, beginpos, filterclass);
			streamer.run ();
		}
		catch (Exception e)
		{
			// Any exception, including a client that disconnects mid-handshake, marks the session
			// dead and closes the socket; a failed close is only printed.
			m_Live = false;
			
			try 
			{
				m_Socket.close ();
			}
			catch (Exception e1)
			{
				e1.printStackTrace ();
			}
		}
	}
}
