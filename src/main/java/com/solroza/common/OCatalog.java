/*
 * Keeps catalog items in insertion order; getItems returns the live list, so changes through it
 * alter the catalog.
 */
package com.solroza.common;

import java.util.ArrayList;
import java.util.List;

public class OCatalog
{
	ArrayList<OCatalogItem> m_Items = new ArrayList<OCatalogItem>();

	public String toXML()
	{
		return null;
	}

	public void fromXML(String xml)
	{

	}

	public List<OCatalogItem> getItems()
	{
		return m_Items;
	}

	public void addItem(OCatalogItem item)
	{
		m_Items.add(item);
	}
}
