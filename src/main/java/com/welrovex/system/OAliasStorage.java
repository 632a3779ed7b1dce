package com.welrovex.system;

import com.welrovex.client.OTypeCoder;

/**
 * Maps alias to key, key to stream id, and stream id to entity name. Stream 0 holds the next key
 * as 4 bytes, and keys start at 101.
 */
public class OAliasStorage
{
	OTransactionalStringMap m_StringMap;
	OTransactionalStreamArray m_StreamArray;

	int m_LastIndex; //0-100 are reserved

	//
	// ctor
	//

	public OAliasStorage(String rootpath)
		throws Exception
	{
		//throws on init failure

		m_StringMap = new OTransactionalStringMap(rootpath+"_map");
		m_StreamArray = new OTransactionalStreamArray(rootpath+"_array");

		//init _array

		if (m_StreamArray.getStreamCount() == 0)
		{
			m_LastIndex = 101;

			byte[] buf = new byte[4];
			OTypeCoder.toBytes(m_LastIndex, buf, 0);

			m_StreamArray.addStream(buf);
		}
		else
		{
			byte[] stream = m_StreamArray.getStream(0);
			m_LastIndex = OTypeCoder.toInt(stream,0);
		}
	}

	//
	// Methods
	//

	public String lookup(String alias)
		throws Exception
	{
		//alias-->key, key-->id, id-->entity name

		int key = m_StringMap.lookup(alias);

		// A lookup result of -1 means the alias is absent.
		if (key == -1) { return null; } //not found

		//---- key-->id

		int id = m_StringMap.lookup("_"+key);

		//---- id-->entity name
		byte[] stream = m_StreamArray.getStream(id);

		//---- convert stream to entity name
		return OTypeCoder.toString(stream);
	}

	//if entity previously exists, then reuse the key
	public synchronized void add(String alias, String entity)
		throws Exception
	{
		//---- check if entity exists

		int entity_key = m_StringMap.lookup(entity);

		if (entity_key == -1) //entity not found
		{
			//---- entity-name-->key-->id, with a new key

			int entity_id = m_StreamArray.addStream(OTypeCoder.toBytes(entity));

			//key counter
			entity_key = m_LastIndex;

			m_LastIndex ++;

			byte[] buf = new byte[4];
			OTypeCoder.toBytes(m_LastIndex, buf, 0);

			// The counter is saved before the map entries are written, so a key handed out here is
			// not issued again after reload.
			m_StreamArray.setStream(0, buf, false);

			//--- alias-->key-->id

			//reverse relation
			m_StringMap.put("_"+entity_key, entity_id);

			//relate entity to key
			m_StringMap.put(entity, entity_key);
		}

		//---- alias-->key

		m_StringMap.put(alias, entity_key);
	}
}
