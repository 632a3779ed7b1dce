/*
 * Serves a binary sync exchange over POST. The request carries a client time and, per channel, the
 * topic lists it follows and the items it changed. Those items are stored into the channels, and
 * the reply carries the server's current time and, per channel, the items modified after the
 * client's time in any of its topics. Channels are cached in a static table shared by every page
 * instance and loaded on first use. Any other request op gets status 500 and nothing is written.
 */
package com.welrovex.p2p;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class OReflectServerPage extends OPage
{
	static Hashtable m_Channels = new Hashtable();

	protected int outputReply( OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply ) throws Exception 
	{
		String op = broker.getRequestOp();
		
		if( op.equals( "POST" ) )
		{
			// gather channels with topics
			HashMap channel_topics = new HashMap();
			byte[] content = broker.getRequestContent();
			// Reading must finish before writing because the topics gathered while reading decide
			// which items the reply includes; items just delivered are stamped with the current
			// time, so they can be sent back too.
			long last_access = readChannels( content, 0, channel_topics );
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			writeChannels( bos, last_access, channel_topics );
			bos.flush();
			
			reply.write( bos.toByteArray() );
			
			return 200;
		}
		
		return 500;
	}
	
	/**
	 * Request layout: 8-byte last access time, 4-byte channel count, then per channel a
	 * length-prefixed name followed by readChannel's section; returns the time from the request.
	 */
	private long readChannels( byte[] content, int offset, HashMap channel_topics ) throws Exception
	{
		int readpos = offset;
		long last_access = OTypeCoder.toLong( content, readpos );
		readpos += 8;
		
		int channel_count = OTypeCoder.toInt( content, readpos );
		readpos += 4;
		// Unit 4 bounds the count by the remaining bytes over four, since each channel needs at
		// least a 4-byte length.
		checkSize( content, readpos, channel_count, 4 );
		for( int i = 0; i < channel_count; i++ )
		{
			int bsize = OTypeCoder.toInt( content, readpos );
			readpos += 4;
			
			byte[] buf = new byte[checkSize( content, readpos, bsize, 1 )];
			System.arraycopy( content, readpos, buf, 0, bsize );
			readpos += bsize;
			
			String channel = OTypeCoder.toString( buf );
			readpos = readChannel( content, readpos, channel, channel_topics );
		}
		
		return last_access;
	}
	
	/**
	 * Channel section: 4-byte topic count and length-prefixed topics, then 4-byte item count and
	 * length-prefixed item images; returns the offset after the section.
	 */
	private int readChannel( byte[] content, int offset, String channel, HashMap channel_topics ) throws Exception
	{
		int readpos = offset;
		
		int topic_count = OTypeCoder.toInt( content, readpos );
		readpos += 4;
		
		String[] topics = new String[checkSize( content, readpos, topic_count, 4 )];
		for( int i = 0; i < topic_count; i++ )
		{
			int bsize = OTypeCoder.toInt( content, readpos );
			readpos += 4;

			byte[] buf = new byte[checkSize( content, readpos, bsize, 1 )];
			System.arraycopy( content, readpos, buf, 0, bsize );

			topics[i] = OTypeCoder.toString( buf );
			readpos += bsize;
		}
		
		// A channel named twice keeps only the later topic list in the reply.
		channel_topics.put( channel, topics );

		// read items and deliver to channel
		int item_count = OTypeCoder.toInt( content, readpos );
		readpos += 4;
		checkSize( content, readpos, item_count, 4 );
		
		for( int i = 0; i < item_count; i++ )
		{
			int bsize = OTypeCoder.toInt( content, readpos );
			readpos += 4;

			byte[] buf = new byte[checkSize( content, readpos, bsize, 1 )];
			System.arraycopy( content, readpos, buf, 0, bsize );
			readpos += bsize;
			
			// Each item is applied at once, so items before a malformed field are already stored
			// when the exception is thrown.
			deliverItem( channel, buf );
		}
		
		return readpos;
	}
	
	private static int checkSize( byte[] content, int readpos, int size, int unit ) throws Exception
	{
		if( size < 0 || readpos < 0 || readpos > content.length || size > ( content.length - readpos ) / unit )
			throw new Exception( "invalid length field" );
		return size;
	}

	/**
	 * The item is decoded only to hand its fields to putItem, which keeps or creates its own item
	 * under that name; an item named op.save saves the channel instead.
	 */
	private void deliverItem( String ch, byte[] item_rep ) throws Exception
	{
		OReflectServerChannel channel = (OReflectServerChannel)m_Channels.get( ch );
		if( channel == null )
			channel = loadChannel( ch );
		
		OReflectServerItem item = new OReflectServerItem( channel );
		item.readFrom( item_rep, 0 );
		channel.putItem( item.m_Name, item.m_Value, item.m_Lists );
	}

	/**
	 * Reply layout mirrors the request: 8-byte server time, 4-byte channel count, then per channel
	 * a length-prefixed name, a 4-byte item count and length-prefixed item images.
	 */
	private void writeChannels( OutputStream bos, long last_access, HashMap channel_topics )  throws Exception
	{
		long this_time = System.currentTimeMillis();
		byte[] blong = new byte[8];
		OTypeCoder.toBytes( this_time, blong, 0 );
		bos.write( blong, 0, 8 );
		
		Set channelset = channel_topics.keySet();
		int channelcount = channelset.size();
		byte[] bsize = new byte[4];
		OTypeCoder.toBytes( channelcount, bsize, 0 );
		bos.write( bsize, 0, 4 );
		
		Iterator channeliter = channelset.iterator();
		while( channeliter.hasNext() )
		{
			String ch = (String)channeliter.next();
			byte[] bch = OTypeCoder.toBytes( ch );
			OTypeCoder.toBytes( bch.length, bsize, 0 );
			bos.write( bsize, 0, 4 );
			bos.write( bch );
			
			String[] topics = (String[])channel_topics.get( ch );
			
			// A channel listed in the request with no items may not be loaded yet, so it is loaded
			// here.
			OReflectServerChannel channel = (OReflectServerChannel)m_Channels.get( ch );
			if( channel == null )
				channel = loadChannel( ch );
			
			OReflectServerItem[] items = channel.getModifiedItemsSince( topics, last_access );
			
			OTypeCoder.toBytes( items.length, bsize, 0 );
			bos.write( bsize, 0, 4 );
			
			for( int i = 0; i < items.length; i++ )
				writeItem( bos, items[i] );
		}
	}
	
	private void writeItem( OutputStream bos, OReflectServerItem item ) throws Exception 
	{
		// getRep returns null on a write error, in which case rep.length throws and the whole
		// reply fails.
		byte[] rep = item.getRep();
		
		byte[] bsize = new byte[4];
		OTypeCoder.toBytes( rep.length, bsize, 0 );
		bos.write( bsize, 0, 4 );
		
		bos.write( rep, 0, rep.length );
	}

	/**
	 * Synchronized on the class so only one load runs at a time. The channel is cached before load
	 * reads its image, so if load throws, the empty channel stays cached.
	 */
	private synchronized static OReflectServerChannel loadChannel( String ch ) throws Exception
	{
		String channel_class = lookupChannelClass( ch );
		OReflectServerChannel channel = null;
		if( channel_class != null )
		{
			// A mapped class must extend OReflectServerChannel and have an accessible no-argument
			// constructor.
			channel = (OReflectServerChannel)Class.forName( channel_class ).newInstance();
		}
		else
		{
			channel = new OReflectServerChannel();
		}
		
		m_Channels.put( ch, channel );
		channel.load( ch );
		return channel;
	}
	
	private static String lookupChannelClass( String ch ) throws Exception
	{
		// Only one channel name maps to a specific class; every other name gets null and uses the
		// base channel.
		if( ch.equals( "EBay" ) )
			return "com.samemarket.ebay.OEBayReflectServerChannel";
		return null;
	}
}
