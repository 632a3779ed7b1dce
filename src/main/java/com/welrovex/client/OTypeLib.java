/*
 * Holds the types of a library by name; a repeated name replaces the earlier entry.
 */
package com.welrovex.client;

import java.util.HashMap;

public class OTypeLib {
	HashMap m_Types = new HashMap();

	/**
	 * Returns null when no type has that name.
	 */
	public OTypeInfo getType(String name) {
		return (OTypeInfo)m_Types.get(name);
	}

	public void addType(String name, OTypeInfo info)
	{
		m_Types.put(name,info);
	}
}
