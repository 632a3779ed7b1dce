/*
 * Stores byte values under string keys. Each key, qualified with the prefix, maps to a stream
 * index in a transactional string map, and the bytes live in a transactional stream array.
 */
package com.welrovex.system;

import com.welrovex.client.OTypeCoder;

/**
 * <p>Title: System</p>
 * <p>Description: General System/Utility Classes</p>
 */

public class OIndexStorage
{
	OTransactionalStringMap m_StringMap;
	OTransactionalStreamArray m_StreamArray;
	String m_Prefix;
	int m_PageSize;
	
	public OIndexStorage(OTransactionalStringMap map, OTransactionalStreamArray array,
			String prefix, int pagesize)
	{
		m_StringMap = map;
		m_StreamArray = array;
		m_Prefix = prefix;
	}
	
	public byte[] get(int ikey) throws Exception
	{
		byte[] buf = m_StreamArray.getStream(ikey);
		// Each stored stream starts with a 4-byte length, and the value is the len bytes after it.
		int len = OTypeCoder.toInt(buf, 0);
		byte[] output = new byte[len];
		System.arraycopy(buf, 4, output, 0, len);
		return output;
	}
	
	public byte[] lookup(String key) throws Exception
	{
		int ikey = m_StringMap.lookup(m_Prefix + ":" + key);
		return get(ikey);
	}
	
	/**
	 * Synchronized so the lookup and the insert of a new key happen together for this instance. An
	 * existing key has its stream replaced through setStream at the same index, and that index is
	 * returned.
	 */
	public synchronized int append(String key, byte[] value) throws Exception
	{
		int ikey = m_StringMap.lookup(m_Prefix + ":" + key);
		if (ikey == -1)
		{
			ikey = m_StreamArray.addStream(value);
			m_StringMap.quickPut(m_Prefix + ":" + key, ikey);
		}
		else
		{
			m_StreamArray.setStream(ikey, value, true);
		}
		
		return ikey;
	}
}
