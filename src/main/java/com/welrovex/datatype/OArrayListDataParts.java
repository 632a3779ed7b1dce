/*
 * Holds a list of parsed values, reachable as a whole or by index.
 */
package com.welrovex.datatype;

import java.util.ArrayList;

public class OArrayListDataParts extends ODataParts
{
	ArrayList m_ArrayList;

	/**
	 * The key "ArrayList" returns the whole list, and an Integer key returns the item at that
	 * index, or null when the index is at or past the size; any other key gives null.
	 */
	public Object getPart(Object key) throws Exception
	{
		if (key.equals("ArrayList")) {
			return m_ArrayList;
		} else if (key instanceof Integer) {
			int i = ((Integer)key).intValue();
			if (i < m_ArrayList.size()) {
				return m_ArrayList.get(i);
			}
		}
		return null;
	}
}
