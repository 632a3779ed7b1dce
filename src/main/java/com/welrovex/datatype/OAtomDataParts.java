/*
 * Holds one parsed value; getPart returns it whatever key is given.
 */
package com.welrovex.datatype;

public class OAtomDataParts extends ODataParts
{
	public Object m_Data;

	public Object getPart(Object key) throws Exception
	{
		return m_Data;
	}
}
