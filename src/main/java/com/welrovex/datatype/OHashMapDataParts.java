/*
 * Key "HashMap" returns the whole map; any other key returns that map's entry.
 */
package com.welrovex.datatype;

import java.util.HashMap;

public class OHashMapDataParts extends ODataParts
{
	HashMap m_HashMap;

	public Object getPart(Object key) throws Exception
	{
		if(key.equals("HashMap"))
			return m_HashMap;
		
		return m_HashMap.get(key);
	}
}
