/*
 * Keeps per-user key/value cache records in persistent stored structures. A static map shared by
 * all instances gives each user home a numeric id. The constructor assigns that id under a class
 * lock, then opens the user's path-to-index map and record array. saveKeyValue appends a record
 * for a new path or overwrites the existing slot. loadKeyRecord decodes it through OCacheRecord,
 * or returns null for an unknown path.
 */
package com.welrovex.webhost;

import com.welrovex.system.StoredArray;
import com.welrovex.system.StoredMap;

public class OUserCache
{
	static StoredMap g_UserIDs = null;
	
	/**
	 * Set at construction and by setLastGetToNow; read only through getLastGet.
	 */
	long m_LastGet;
	StoredMap m_CacheRecordIDs;
	StoredArray m_CacheRecords;
	
	
	public OUserCache(String userhome) throws Exception
	{
		m_LastGet = 0;
		m_CacheRecordIDs = null;
		m_CacheRecords = null;
		
		int userid;
		synchronized (OUserCache.class)
		{
			if (g_UserIDs == null)
				g_UserIDs = new StoredMap("/users/com/welrovex/webhost/UserIDs/", 2);

			// lookup returns -1 for an unknown home. The new id is the current map size, so ids
			// run 0, 1, 2 in arrival order while no entry is removed.
			userid = g_UserIDs.lookup(userhome);
			if (userid == -1)
			{
				userid = g_UserIDs.getSize();
				g_UserIDs.put(userhome, userid);
			}
		}
		
		m_CacheRecordIDs = new StoredMap("/users/" + userid + "/com/welrovex/webhost/CacheRecordIDs/", 2);
		m_CacheRecords = new StoredArray("/users/" + userid + "/com/welrovex/webhost/CacheRecords/", 3);
		
		m_LastGet = System.currentTimeMillis();
	}
	
	public long getLastGet() 
	{
		return m_LastGet;
	}
	
	public void setLastGetToNow()
	{
		m_LastGet = System.currentTimeMillis();
	}
	
	public void saveKeyValue(String path, String value) throws Exception
	{
		OCacheRecord record = new OCacheRecord();
		
		byte[] blob = record.save(path, value);
		
		// An existing path keeps its array index, so repeated saves of one key never grow the
		// record array.
		int id = m_CacheRecordIDs.lookup(path);
		if (id == -1)
		{
			id = m_CacheRecords.append(blob);
			m_CacheRecordIDs.put(path, id);
		}
		else
		{
			m_CacheRecords.set(id, blob);
		}
	}
	
	public synchronized OCacheRecord loadKeyRecord(String path) throws Exception
	{
		int id = m_CacheRecordIDs.lookup(path);
		if (id == -1)
			return null;
		else
		{
			byte[] blob = (byte[])m_CacheRecords.get(id);

			OCacheRecord record = new OCacheRecord();
			record.load(blob);
			
			return record;
		}
	}
}
