/*
 * Holds the named part values of a compound parse in a map; setting a key again replaces its
 * value.
 */
package com.welrovex.datatype;

import java.util.HashMap;

public class OCompoundDataParts extends ODataParts
{
	HashMap m_Data = new HashMap();

	public Object getPart(Object key) throws Exception
	{
		return m_Data.get(key);
	}

	public void setPart(Object key, Object part) throws Exception
	{
		m_Data.put(key, part);
	}
}
