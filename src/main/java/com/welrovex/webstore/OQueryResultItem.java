/*
 * One result row, kept as a map of string property names to string values. It is written to the
 * client as a single-quoted JSON-like object and persisted as a whole map through object streams.
 */
package com.welrovex.webstore;

import com.welrovex.system.StringUtil;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

public class OQueryResultItem {
	HashMap m_Properties = new HashMap();
	public OQueryResultItem() {
		
	}
	/**
	 * Each pair is encoded and followed by a comma, and 'id' is always written last, so no comma
	 * dangles. {Name:"a.txt"} with id 3 gives {'Name':'a.txt','id':'3'}. Pair order follows
	 * HashMap iteration, and a non-string value throws ClassCastException.
	 */
	public void writeJSON(int id, Writer writer) throws Exception {
		writer.write("{");
		for (Iterator iter = m_Properties.keySet().iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			String val = (String)m_Properties.get(key);
			writer.write("'" + StringUtil.jsStringEncode(key) + "':'" + StringUtil.jsStringEncode(val) + "',");
		}
		writer.write("'id':'" + id + "'}");
	}
	public void setPropertyValue(String prop, String val) throws Exception {
		m_Properties.put(prop, val);
	}
	public void outputObject(ObjectOutputStream oos) throws Exception {
		oos.writeObject(m_Properties);
	}
	public void inputObject(ObjectInputStream ois) throws Exception {
		// Replaces the whole map with the one read, discarding any earlier properties.
		this.m_Properties = (HashMap)ois.readObject();
	}
}
