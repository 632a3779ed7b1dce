/*
 * Converts between Item objects and OItemDataParts. wrap casts the instance to Item and stores it,
 * and unwrap reads it back through the "Item" part key.
 */
package com.welrovex.datatype;

import com.welrovex.system.Item;

public class OItemType extends ODataType {

	public OItemType(String typename) {
		super(typename);
	}
	
	@Override
	public Object unwrap(ODataParts dataParts) throws Exception {
		Item item = (Item) dataParts.getPart("Item");
		return item;
	}

	@Override
	public ODataParts wrap(Object instance) throws Exception {

		OItemDataParts item_parts = new OItemDataParts();
		item_parts.m_Item = (Item) instance;
	
		return item_parts;
	}

}
