/*
 * Passes text through unchanged as a single atom on parse, and turns atom or list parts back into
 * text on unparse, joining list items with ';'. It reads no configuration and names no part, so
 * setElement does nothing and getPartName gives null.
 */
package com.welrovex.datatype;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;

public class OAnyFormat extends ODataFormat
{
	public OAnyFormat(ODataTypeManager manager, String formatname)
	{
		super(manager, formatname);
	}

	public void setElement(XMLCursor format) throws Exception
	{
	}

	public Object getPartName() throws Exception
	{
		return null;
	}

	public ODataParts parse(String rep, int pos) throws Exception
	{
		// pos is ignored and m_CharLength stays 0; a null rep becomes the empty string.
		if (rep == null) {
			rep = "";
		}
		OAtomDataParts parts = new OAtomDataParts();
		parts.m_Data = rep;
		return parts;
	}

	public String unparse(ODataParts parts) throws Exception
	{
		// Parts of any other kind leave val null.
		String val = null;
		if (parts instanceof OAtomDataParts) {
			val = getStringValue(((OAtomDataParts)parts).m_Data);
		} else if (parts instanceof OArrayListDataParts) {
			ArrayList lst = ((OArrayListDataParts) parts).m_ArrayList;
			if (lst == null || lst.size() == 0) {
				val = "";
			} else {
				val = getStringValue(lst.get(0));
				StringBuffer buf = new StringBuffer(val);
				for (int i=1; i<lst.size(); i++) {
					buf.append(";").append(lst.get(i));
				}
				val = buf.toString();
			}
		}
		return val;
	}

	private String getStringValue(Object o) throws Exception
	{
		String val;

		// A String is returned as it is; a failed cast falls back to toString, so Integer 7 gives
		// "7". A null object casts without error and yields null.
		try {
			val = (String)o;
		}
		catch (Exception e) {
			val = o.toString();
		}

		return val;
	}
}
