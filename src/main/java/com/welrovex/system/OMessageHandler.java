/*
 * Converts a map of named properties to and from a length-prefixed binary form. unparse writes a
 * 4-byte entry count, then for each entry a length-prefixed key tagged with a type prefix (s.
 * string, S. string list, B. bytes, h. nested map), followed by its value. parse reads that form
 * back into the map, recursing for nested maps. The typed getters and setters read and write the
 * same map directly.
 */
package com.welrovex.system;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>Title: System</p>
 * <p>Description: General System/Utility Classes</p>
 */

public class OMessageHandler
{
	public static final String OP = "op";
	
	/**
	 * The Object constructor and setRep adopt the caller's map by reference, so changes made here
	 * and by the caller are shared.
	 */
	HashMap m_Rep;
	
	public OMessageHandler()
	{
		m_Rep = new HashMap();
	}
	
	public OMessageHandler(Object msg)
	{
		m_Rep = (HashMap)msg;
	}
	
	public void setRep(Object msg)
	{
		m_Rep = (HashMap)msg;
	}
	
	public Object getRep()
	{
		return m_Rep;
	}
	
	/**
	 * readpos is the offset just past the length field, so a length is valid only if it fits in
	 * the remaining bytes. With 20 bytes and readpos 12, a length of 8 passes and 9 throws;
	 * negative lengths also throw.
	 */
	private static int checkLength(byte[] encoding, int readpos, int len)
	{
		if (len < 0 || len > encoding.length - readpos)
			throw new IllegalArgumentException("invalid length in message");
		return len;
	}
	
	/**
	 * Adds entries to the current map rather than replacing it. A key with no known prefix is
	 * read, but no value bytes are consumed and nothing is stored for it.
	 */
	public void parse(byte[] encoding)
	{
		int readpos = 0;
		int keycount = OTypeCoder.toInt(encoding, readpos);
		readpos += 4;
		
		for (int i = 0; i < keycount; i++)
		{
			int bsize = checkLength(encoding, readpos + 4, OTypeCoder.toInt(encoding, readpos));
			readpos += 4;
			
			byte[] buf = new byte[bsize];
			System.arraycopy(encoding, readpos, buf, 0, bsize);
			readpos += bsize;
			String key = OTypeCoder.toString(buf);
			
			if (key.startsWith("s."))
			{
				// it's a string value
				
				String prop = key.substring(2);
				
				bsize = checkLength(encoding, readpos + 4, OTypeCoder.toInt(encoding, readpos));
				readpos += 4;
				
				buf = new byte[bsize];
				System.arraycopy(encoding, readpos, buf, 0, bsize);
				readpos += bsize;
				String value = OTypeCoder.toString(buf);
				
				m_Rep.put(prop, value);
			}
			else if (key.startsWith("S."))
			{
				// it's a list of string values
				
				String prop = key.substring(2);
				// The item count is bounded by the remaining bytes as well, which limits the size
				// of the array allocated next.
				int itemcount = checkLength(encoding, readpos + 4, OTypeCoder.toInt(encoding, readpos));
				readpos += 4;
				
				String[] value = new String[itemcount];
				
				for (int j = 0; j < itemcount; j++)
				{
					bsize = checkLength(encoding, readpos + 4, OTypeCoder.toInt(encoding, readpos));
					readpos += 4;
					buf = new byte[bsize];
					System.arraycopy(encoding, readpos, buf, 0, bsize);
					readpos += bsize;
					String itemvalue = OTypeCoder.toString(buf);
					value[j] = itemvalue;
				}
				
				m_Rep.put(prop, value);
			}
			else if (key.startsWith("B."))
			{
				// it's a blob value
				
				String prop = key.substring(2);
				
				bsize = checkLength(encoding, readpos + 4, OTypeCoder.toInt(encoding, readpos));
				readpos += 4;
				
				buf = new byte[bsize];
				System.arraycopy(encoding, readpos, buf, 0, bsize);
				readpos += bsize;
				
				m_Rep.put(prop, buf);
			}
			else if (key.startsWith("h."))
			{
				// it's a hashmap value
				
				String prop = key.substring(2);
				
				bsize = checkLength(encoding, readpos + 4, OTypeCoder.toInt(encoding, readpos));
				readpos += 4;
				
				buf = new byte[bsize];
				System.arraycopy(encoding, readpos, buf, 0, bsize);
				readpos += bsize;
				
				// A nested map is parsed from its own sub-buffer by a fresh handler, starting at
				// offset 0.
				OMessageHandler handler = new OMessageHandler();
				handler.parse(buf);
				HashMap value = handler.m_Rep;
				
				m_Rep.put(prop, value);
			}
		}
	}
	
	public byte[] unparse()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		byte[] bsize = new byte[4];
		
		Set keys = m_Rep.keySet();
		// The count is written first, taken from the key set, and every entry is then written, so
		// the count matches what parse will read.
		int count = keys.size();
		
		OTypeCoder.toBytes(count, bsize, 0);
		bos.write(bsize, 0, bsize.length);
		
		Iterator iter = keys.iterator();
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			Object value = m_Rep.get(key);
			
			// an s. prefixed key designates a string property
			
			if (value instanceof String)
				key = "s." + key;
			else if (value instanceof String[])
				key = "S." + key;
			else if (value instanceof byte[])
				key = "B." + key;
			else if (value instanceof HashMap)
				key = "h." + key;
			
			// Values of any other type leave the key unprefixed and write no value bytes, which
			// parse reads back as a bare key and drops.
			byte[] bkey = OTypeCoder.toBytes(key);
			OTypeCoder.toBytes(bkey.length, bsize, 0);
			bos.write(bsize, 0, 4);
			bos.write(bkey, 0, bkey.length);
			
			if (value instanceof String)
			{
				byte[] bvalue = OTypeCoder.toBytes((String)value);
				OTypeCoder.toBytes(bvalue.length, bsize, 0);
				bos.write(bsize, 0, 4);
				bos.write(bvalue, 0, bvalue.length);
			}
			else if (value instanceof byte[])
			{
				byte[] bvalue = (byte[])value;
				OTypeCoder.toBytes(bvalue.length, bsize, 0);
				bos.write(bsize, 0, 4);
				bos.write(bvalue, 0, bvalue.length);
			}
			else if (value instanceof String[])
			{
				String[] slist = (String[])value;
				OTypeCoder.toBytes(slist.length, bsize, 0);
				bos.write(bsize, 0, 4);
				
				for (int i = 0; i < slist.length; i++)
				{
					byte[] bvalue = OTypeCoder.toBytes(slist[i]);
					OTypeCoder.toBytes(bvalue.length, bsize, 0);
					bos.write(bsize, 0, 4);
					bos.write(bvalue, 0, bvalue.length);
				}
			}
			else if (value instanceof HashMap)
			{
				// A nested map is encoded recursively and embedded as one length-prefixed blob.
				OMessageHandler handler = new OMessageHandler(value);
				byte[] bvalue = handler.unparse();
				OTypeCoder.toBytes(bvalue.length, bsize, 0);
				bos.write(bsize, 0, 4);
				bos.write(bvalue, 0, bvalue.length);
			}
		}
		
		return bos.toByteArray();
	}
	
	/**
	 * The getters cast the stored value, so asking for the wrong type throws ClassCastException,
	 * and a missing property returns null.
	 */
	public String getPropertyValue(String prop)
	{
		return (String)m_Rep.get(prop);
	}
	
	public void setPropertyValue(String prop, String value)
	{
		m_Rep.put(prop, value);
	}
	
	public String[] getListPropertyValue(String prop)
	{
		return (String[])m_Rep.get(prop);
	}
	
	public void setListPropertyValue(String prop, String[] list)
	{
		m_Rep.put(prop, list);
	}
	
	public byte[] getBlobPropertyValue(String prop)
	{
		return (byte[])m_Rep.get(prop);
	}
	
	public void setBlobPropertyValue(String prop, byte[] blob)
	{
		m_Rep.put(prop, blob);
	}
	
	public Object getCompoundPropertyValue(String prop)
	{
		return m_Rep.get(prop);
	}
	
	/**
	 * Compound values are stored as given, but unparse writes a value only when it is a String,
	 * String[], byte[] or HashMap.
	 */
	public void setCompoundPropertyValue(String prop, Object value)
	{
		m_Rep.put(prop, value);
	}
}
