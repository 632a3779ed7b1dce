/*
 * Holds the rows of one query and converts them to and from bytes with Java object streams. The
 * format is an int count followed by each item's property map. deserialize replaces any items
 * already held.
 */
package com.welrovex.webstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class OQueryResult  {
	String m_QueryID;
	OQueryResultItem[] m_Items;
	
	public OQueryResult(String qid) {
		m_QueryID = qid;
	}
	public String getQueryID() {
		return m_QueryID;
	}
	public int getSize() {
		return m_Items.length;
	}
	public OQueryResultItem getItem(int i) {
		return m_Items[i];
	}
	public byte[] serialize() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		int size = this.getSize();
		oos.writeInt(size);
		for (int i = 0; i < size; i++) {
			OQueryResultItem item = this.getItem(i);
			item.outputObject(oos);
		}
		// The object stream buffers block data, so it must be flushed before toByteArray or
		// trailing bytes would be missing.
		oos.flush();
		bos.flush();
		return bos.toByteArray();
	}
	/**
	 * Must read in serialize's order: the count first, then one object per item.
	 */
	public void deserialize(byte[] input) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(input);
		ObjectInputStream ois = new ObjectInputStream(bis);
		int size = ois.readInt();
		m_Items = new OQueryResultItem[size];
		for (int i = 0; i < size; i++) {
			OQueryResultItem item = new OQueryResultItem();
			item.inputObject(ois);
			m_Items[i] = item;
		}
		ois.close();
		bis.close();
	}
}
