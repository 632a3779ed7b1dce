package com.welrovex.sync;

import java.util.LinkedHashMap;

/**
 * A GUI resource of a package: named fields, kept in the order they were first set.
 */
public class OGUIResource {

	LinkedHashMap m_Fields = new LinkedHashMap();

	public void setFieldValue(String id, String value) {
		m_Fields.put(id, value);
	}

	public String getFieldValue(String id) {
		return (String) m_Fields.get(id);
	}

	public String[] getFieldIDs() {
		String[] ids = new String[m_Fields.size()];
		m_Fields.keySet().toArray(ids);
		return ids;
	}
}
