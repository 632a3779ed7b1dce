/*
 * Stores byte values under string keys. Each key, prefixed with the prefix and a colon, maps to an
 * index in a stream array that holds the value. An index of -1 from the map means the key is
 * absent. Writes are synchronized, but get and lookup are not.
 */
package com.welrovex.system;

public class OSimpleStorage implements IStorageEngine {
    IStringMap m_StringMap;
    IStreamArray m_StreamArray;
    String m_Prefix;

    public OSimpleStorage(IStringMap map, IStreamArray array, String prefix) {
	m_StringMap = map;
	m_StreamArray = array;
	m_Prefix = prefix;
    }

    public byte[] get(int ikey) throws Exception {
	return m_StreamArray.getStream(ikey);
    }

    public byte[] lookup(String key) throws Exception {
	// With prefix "cfg" and key "a", the map is searched for "cfg:a".
	int ikey = m_StringMap.lookup(m_Prefix + ":" + key);
	if (ikey == -1) {
	    return null;
	} else {
	    return this.get(ikey);
	}
    }

    public synchronized void move(String oldkey, String newkey) throws Exception {
	int ikey = m_StringMap.lookup(m_Prefix + ":" + oldkey);
	if (ikey == -1) { return; }

	m_StringMap.remove(m_Prefix + ":" + oldkey);
	m_StringMap.put(m_Prefix + ":" + newkey, ikey);
    }

    /**
     * Both keys then share one index, so a later put through either changes the value seen by
     * both.
     */
    public synchronized void link(String oldkey, String newkey) throws Exception {
	int ikey = m_StringMap.lookup(m_Prefix + ":" + oldkey);
	if (ikey == -1) { return; }

	m_StringMap.put(m_Prefix + ":" + newkey, ikey);
    }

    public synchronized void remove(String key, boolean erase_value) throws Exception {
	int ikey = m_StringMap.lookup(m_Prefix + ":" + key);
	// Erasing leaves the slot in place with a zero-length value rather than freeing its index.
	if (ikey != -1 && erase_value) {
	    //+ reset the value ...
	    byte[] value = new byte[0];
	    m_StreamArray.setStream(ikey, value, false);
	}
	m_StringMap.remove(m_Prefix + ":" + key);
    }

    public synchronized void put(String key, byte[] value) throws Exception {
	int ikey = m_StringMap.lookup(m_Prefix + ":" + key);
	// A new array slot is added only for an unseen key; a known key overwrites its existing slot.
	if (ikey == -1) {
	    ikey = m_StreamArray.addStream(value);
	    m_StringMap.put(m_Prefix + ":" + key, ikey);
	} else {
	    m_StreamArray.setStream(ikey, value, false);
	}
    }

    public synchronized int quickPut(String key, byte[] value) throws Exception {
	int ikey = m_StringMap.lookup(m_Prefix + ":" + key);
	if (ikey == -1) {
	    ikey = m_StreamArray.addStream(value);
	    m_StringMap.quickPut(m_Prefix + ":" + key, ikey);
	} else {
	    m_StreamArray.setStream(ikey, value, false);
	}
	return ikey;
    }
}
