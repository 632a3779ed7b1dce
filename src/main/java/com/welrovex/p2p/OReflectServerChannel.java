/*
 * Keeps a channel's items in a map keyed by item name. It restores them from, and writes them back
 * to, the shared simple storage as one byte image: a 4-byte item count followed by each item in
 * OReflectServerItem's layout. It also answers which items changed after a given time in given
 * lists. Every public method synchronizes on the channel, so loads, saves, puts and queries on one
 * channel never interleave.
 */
package com.welrovex.p2p;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class OReflectServerChannel
{
	String m_Name;
	HashMap m_Items;
	long m_LastAccess;

	public OReflectServerChannel()
	{
		m_Items = new HashMap();
	}

	public synchronized void load( String ch ) throws Exception 
	{
		// The name is recorded before the lookup, so a later op.save writes back under it even
		// when nothing was stored yet; a missing image leaves the map empty.
		m_Name = ch;
		byte[] channel_image = OReflectServerStorage.getInstance().getSimpleStorage().lookup( ch );
		if( channel_image == null )
			return;
		
		int readpos =0;
		int itemcount = OTypeCoder.toInt( channel_image, readpos ); readpos+=4;
		for( int i = 0; i < itemcount; i++ )
		{
			OReflectServerItem item = new OReflectServerItem( this );
			// Each readFrom returns the offset after its item, so items are read back to back; a
			// repeated name replaces the earlier entry.
			readpos = item.readFrom( channel_image, readpos );
			m_Items.put( item.m_Name, item );
		}
	}
	
	public synchronized void save( String ch ) throws Exception 
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int itemcount = m_Items.size();
		byte[] bcount = new byte[4];
		OTypeCoder.toBytes( itemcount, bcount, 0 );
		bos.write( bcount );
		
		Set keys = m_Items.keySet();
		Iterator iter = keys.iterator();
		while( iter.hasNext() )
		{
			String key = (String)iter.next();
			OReflectServerItem item = (OReflectServerItem)m_Items.get( key );
			item.writeTo( bos );
		}
		
		byte[] channel_image = bos.toByteArray();
		OReflectServerStorage.getInstance().getSimpleStorage().put( ch, channel_image );
	}
	
	/**
	 * Returns items modified strictly after last_access that share at least one list name with
	 * lists; an empty lists array yields no items.
	 */
	public synchronized OReflectServerItem[] getModifiedItemsSince( String[] lists, long last_access )
	{
		m_LastAccess = System.currentTimeMillis();
		ArrayList itemlist = new ArrayList();
		Set set = m_Items.keySet();
		Iterator iter = set.iterator();
		while( iter.hasNext() )
		{
			OReflectServerItem item = (OReflectServerItem)m_Items.get( iter.next() );
			if( item.m_LastModified > last_access )
			{
				if( item.isInList( lists ) )
					itemlist.add( item );
			}
		}
		
		OReflectServerItem[] items = new OReflectServerItem[itemlist.size()];
		itemlist.toArray( items );
		return items;
	}
	
	public synchronized void putItem( String name, byte[] value, String[] lists )
	{
		// The reserved name op.save saves the whole channel instead of storing an item; a save
		// failure is printed and ignored.
		if( name.equals( "op.save" ) )
		{
			try
			{
				save( m_Name );
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
			
			return;
		}
		
		m_LastAccess = System.currentTimeMillis();
		OReflectServerItem item = (OReflectServerItem)m_Items.get( name );
		if( item == null )
		{
			item = new OReflectServerItem( this );
			m_Items.put( name, item );
		}
		
		item.setValue( name, value, lists );
		// setValue stamps its own time, which is overwritten here with the access time taken above
		// so both fields match.
		item.m_LastModified = m_LastAccess;
		
	}
	
	
}
