/*
 * Exposes an Item through part keys: "Item" returns the item itself, PART_NAME its name and
 * PART_CLASS its class name. Any other key returns null.
 */
package com.welrovex.datatype;

import com.welrovex.system.Item;

public class OItemDataParts extends ODataParts {

	public static final String PART_NAME = "Name";
	public static final String PART_CLASS = "Class";
	
	Item m_Item;

	@Override
	public Object getPart(Object key) throws Exception {

		// The key must be non-null because equals is called on it.
		if (key.equals("Item"))
		{
			return m_Item;
		}
		else
		if (key.equals(PART_NAME))
		{
			return m_Item.getName();
		}
		else
		if (key.equals(PART_CLASS))
		{
			return m_Item.getClassname();
		}
		
		return null;
	}
}
