/*
 * Bridges a network service session to OBelberaService. After login the provider registers itself
 * with the service and asks for its exchange list. The TYPE_ON_LIST_EXCHANGES reply is decoded
 * into ints, stored with the service, and triggers a quote-list update, which goes back as
 * TYPE_UPDATE_QUOTELIST with 4-byte ids. TYPE_ON_QUOTES messages are decoded into 8-byte longs in
 * a reused buffer and handed to OBelberaService.onQuotes. The session field is set only in
 * onConnect, so onConnect must come before any send, and onDisconnect removes the provider from
 * the service.
 */
package com.pelmevik.belbera;

import com.welrovex.client.OTypeCoder;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.server.IPelmeVikServiceListener;
import com.pelmevik.server.OPelmeVikServiceSession;

import java.io.DataInputStream;

public class ORemoteBelberaServiceProvider extends OBelberaServiceProvider implements IPelmeVikServiceListener
{
	public static final int TYPE_LIST_EXCHANGES = 113 ;
	public static final int TYPE_UPDATE_QUOTELIST = 33 ; // tradables ...
	public static final int TYPE_ON_LIST_EXCHANGES = 34 ; // exchange ids ...
	
	public static final int TYPE_ON_QUOTES = 36 ; // quotes ...

	public void listExchanges() throws Exception
	{
		m_PelmeVikServiceSession.sendCustomMessage(TYPE_LIST_EXCHANGES).flush() ;
	}

	public synchronized void updateQuoteList( int[] tradables ) throws Exception
	{
		// Four bytes per id, so 3 tradables give a 12-byte body; an empty array sends an empty
		// body.
		byte[] body = new byte[ tradables.length * 4 ] ;

		int p = 0 ;
		for ( int i = 0; i < tradables.length; i++ )
		{
			OTypeCoder.toBytes( tradables[i], body, p );
			p += 4 ; // int
		}

		m_PelmeVikServiceSession.sendBinaryMessage( TYPE_UPDATE_QUOTELIST, body );
	}

	OPelmeVikServiceSession m_PelmeVikServiceSession ;
	String m_ClientCredential ;
	
	public void onConnect( OPelmeVikServiceSession session )
	{
		m_PelmeVikServiceSession = session ;
	}

	/**
	 * The provider becomes visible to the service only after login, not on connect. It then asks
	 * for the exchanges it serves; their reply brings its quote list.
	 */
	public void onLogin( String client_credential )
	{
		m_ClientCredential = client_credential ;
		OBelberaService.getInstance().registerServiceProvider( this ) ;
		try { listExchanges() ; } catch ( Exception e ) { e.printStackTrace() ; }
	}


	long[] m_Quotes ;

	public void onBinaryMessage(
			int type, byte[] binmsg, int begin, int len )
	{
		// Drops ranges outside binmsg; comparing begin with length minus len avoids the int
		// overflow that begin plus len could cause.
		if ( binmsg == null || begin < 0 || len < 0 || begin > binmsg.length - len )
			return ;

		if ( type == TYPE_ON_LIST_EXCHANGES )
		{
			// Trailing bytes beyond a multiple of 4 are ignored, so len 10 yields 2 exchange ids.
			int count = len / 4 ;
			int[] exchangeids = new int[count] ;
			int p = begin ;
			for ( int i = 0; i < count; i++ )
			{
				exchangeids[i] = OTypeCoder.toInt( binmsg, p ) ;
				p += 4 ;
			}
			
			OBelberaService.getInstance().onListExchanges( this, exchangeids );
			try { OBelberaService.getInstance().updateQuoteListForProvider( this ) ; }
			catch ( Exception e ) { e.printStackTrace() ; }
			return ;
		}
		else if ( type == TYPE_ON_QUOTES )
		{
			// Trailing bytes beyond a multiple of 8 are ignored, so len 20 gives 2 quotes.
			int count = len / 8 ;
	
			// Resize buffer if necessary
			if ( m_Quotes == null || m_Quotes.length < count )
			{
				// The array is sized to twice the need so that later batches up to that size reuse
				// it; OBelberaService.onQuotes copies the quotes into its own buffer, so the next
				// message can overwrite this one.
				m_Quotes = new long[count*2] ;
			}

			// Recover quotes 
			int p = begin ;
			for ( int i = 0; i < count; i++ )
			{
				m_Quotes[i] = OTypeCoder.toLong( binmsg, p ) ;
				p += 8 ;
			}
	
			// Send quotes to the belbera service
			OBelberaService.getInstance().onQuotes( this, count, m_Quotes ) ;
		}
	}

	public void onTextMessage( int type, String msg )
	{
	}

	public void onXMLMessage( int type, XMLCursor message )
	{
	}

	public void onStatus( int type, String error )
	{
	}

	public void onFile( int type, String filepath )
	{
	}
	
	public void onCustomMessage( int type, DataInputStream in )
	{
	}

	public void onDisconnect()
	{
		OBelberaService.getInstance().unregisterServiceProvider( this ) ;
	}
}
