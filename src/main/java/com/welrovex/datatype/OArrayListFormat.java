package com.welrovex.datatype;

import com.welrovex.system.StringUtil;
import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.WelroVexNameSpace;

import java.util.ArrayList;

public class OArrayListFormat extends ODataFormat
{
	/**
	 * Key passed to getPart on each item's parse result, to choose which value goes into the list.
	 */
	Object m_ItemPart;
	ODataFormat m_ItemFormat;
	String m_Name;

	public OArrayListFormat(ODataTypeManager manager, String formatname)
	{
		super(manager, formatname);
	}

	/**
	 * Must be called before parse or unparse, which both use the item format.
	 */
	public void setItemFormat(ODataFormat item_format, String item_part)
	{
		m_ItemFormat = item_format;
		m_ItemPart = item_part;
	}

	public void setElement(XMLCursor format) throws Exception
	{
		m_Name = format.getAttributeStringValue(WelroVexNameSpace.NM_name);
	}

	public Object getPartName() throws Exception
	{
		return m_Name;
	}

	/**
	 * Splits on ';' and parses each token with the item format, e.g. "1;2;3" gives three items.
	 */
	public ODataParts parse(String rep, int pos) throws Exception
	{
		// create a new Arraylist
		ArrayList list = new ArrayList();

		if (rep == null) {
			rep = "";
		}
		// split string with ';'
		String[] tokens = StringUtil.tokenizeList(rep, ';');
		for (int i=0; i<tokens.length; i++) {
			// parse the item with the item format
			ODataParts item_parts = m_ItemFormat.parse(tokens[i], 0);

			// A token the item format rejects is dropped, so the list can be shorter than the
			// token count.
			if (item_parts != null) {
				// get the item part and add to the Arraylist
				list.add(item_parts.getPart(m_ItemPart));
			}
		}

		// return Arraylist data parts
		OArrayListDataParts parts = new OArrayListDataParts();
		parts.m_ArrayList = list;
		return parts;
	}

	public String unparse(ODataParts parts) throws Exception
	{
		// get the Arraylist from parts
		ArrayList list = (ArrayList)parts.getPart("ArrayList");

		// unparse each item and store in a string array
		String[] tokens = new String[list.size()];
		for (int i=0; i<tokens.length; i++) {
			// Each item is wrapped as an atom, so the item format receives the raw value and no
			// typed wrap happens.
			OAtomDataParts item_dataparts = new OAtomDataParts();
			item_dataparts.m_Data = list.get(i);
			tokens[i] = m_ItemFormat.unparse(item_dataparts);
		}

		// delimit values in the string array with ';'
		return StringUtil.createList(tokens, ';');
	}
}
