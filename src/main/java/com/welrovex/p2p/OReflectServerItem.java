/*
 * Holds one named value with its modification time and list names, and converts it to and from the
 * length-prefixed binary layout used in channel images and page bodies. The layout is name length
 * and bytes, value length and bytes, an 8-byte time, a list count, then each list name's length
 * and bytes.
 */
package com.welrovex.p2p;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class OReflectServerItem
{
	public OReflectServerChannel m_Channel;
	public String m_Name;
	public byte[] m_Value;
	public long m_LastModified;
	public String[] m_Lists;
	
	public OReflectServerItem( OReflectServerChannel channel )
	{
		m_Channel = channel;
	}
	
	/**
	 * Returns the serialized item, or null after printing the error if writing fails.
	 */
	public byte[] getRep()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			writeTo( bos );
			return bos.toByteArray();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Any string shared by the two arrays counts as a match, e.g. {a,b} against {b} gives true.
	 */
	public boolean isInList( String[] list )
	{
		for( int i = 0; i < list.length; i++ )
		{
			for( int j = 0; j < m_Lists.length; j++ )
			{
				if( list[i].equals( m_Lists[j] ) )
					return true;
			}
		}
		
		return false;
	}

	public void setValue( String name, byte[] value, String[] lists )
	{
		m_Name = name;
		m_Value = value;
		m_LastModified = System.currentTimeMillis();
		m_Lists = lists;
	}
	
	/**
	 * One 4-byte buffer serves every length field because each is written out before the next is
	 * encoded.
	 */
	public void writeTo( OutputStream output ) throws Exception
	{
		byte[] bsize = new byte[4];
		byte[] bname = OTypeCoder.toBytes( m_Name );
		OTypeCoder.toBytes( bname.length, bsize, 0 );
		output.write( bsize );
		output.write( bname );
		
		OTypeCoder.toBytes( m_Value.length, bsize, 0 );
		output.write( bsize );
		output.write( m_Value );
		
		byte[] blong = new byte[8];
		OTypeCoder.toBytes( m_LastModified, blong, 0 );
		output.write( blong );
		
		OTypeCoder.toBytes( m_Lists.length, bsize, 0 );
		output.write( bsize );
		
		for( int i = 0; i < m_Lists.length; i++ )
		{
			byte[] bitem = OTypeCoder.toBytes( m_Lists[i] );
			OTypeCoder.toBytes( bitem.length, bsize, 0 );
			output.write( bsize );
			
			output.write( bitem );
		}
	}
	
	/**
	 * Reads fields in the order writeTo writes them and returns the offset just past the item, so
	 * items laid end to end can be read in sequence.
	 */
	public int readFrom( byte[] bitem, int offset ) throws Exception
	{
		int readpos = offset;
		int bnamesize = OTypeCoder.toInt( bitem, readpos ); readpos += 4;
		byte[] bname = new byte[checkSize( bitem, readpos, bnamesize, 1 )];
		System.arraycopy( bitem, readpos, bname, 0, bnamesize );
		readpos += bnamesize;
		m_Name = OTypeCoder.toString( bname );
		
		int bvaluesize = OTypeCoder.toInt( bitem, readpos ); readpos +=4;
		m_Value = new byte[checkSize( bitem, readpos, bvaluesize, 1 )];
		System.arraycopy( bitem, readpos, m_Value, 0, bvaluesize );
		readpos+= bvaluesize;
		
		m_LastModified = OTypeCoder.toLong( bitem, readpos ); readpos += 8;
		int blistsize = OTypeCoder.toInt( bitem, readpos ); readpos += 4;

		// Unit 4 rejects list counts whose entries could not each have even a 4-byte length in the
		// remaining bytes.
		m_Lists = new String[checkSize( bitem, readpos, blistsize, 4 )];
		for( int i = 0; i < blistsize; i++ )
		{
			int bentrysize = OTypeCoder.toInt( bitem, readpos ); readpos += 4;
			byte[] bentry = new byte[checkSize( bitem, readpos, bentrysize, 1 )];
			System.arraycopy( bitem, readpos, bentry, 0, bentry.length );
			readpos += bentrysize;
			m_Lists[i] = OTypeCoder.toString( bentry );
		}

		return readpos;
	}
	
	/**
	 * Throws unless size is non-negative, readpos lies within the data, and size units of the
	 * given width fit in what remains; e.g. 20 bytes, readpos 12, unit 4 allows a size of at most
	 * 2.
	 */
	private static int checkSize( byte[] data, int readpos, int size, int unit ) throws Exception
	{
		if( size < 0 || readpos < 0 || readpos > data.length || size > ( data.length - readpos ) / unit )
			throw new Exception( "invalid length field" );
		return size;
	}
	
}
