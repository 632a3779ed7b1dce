/*
 * Holds one event's name, description, image URL and link, filled from the child elements of an
 * XML node.
 */
package com.jalladex.generator;

import com.welrovex.xml.XMLCursor;

public class OEventItem {
	String m_Name;
	String m_Description;
	String m_ImageURL;
	String m_Link;
	
	public void readFromXML(XMLCursor root) throws Exception {
		// Walks the children of root in order until the cursor becomes null. Names are matched
		// exactly and case-sensitively, and text nodes and unknown names are skipped. A repeated
		// element keeps its last value, and a missing one leaves the field null, which renderers
		// treat as absent.
		XMLCursor cursor = root.getChild(0);
		while(!cursor.isNull()) {
			if(cursor.isElement()) {
				if(cursor.getElementNameString().equals("Name"))
					m_Name = cursor.getElementStringValue();
				else if(cursor.getElementNameString().equals("Description"))
					m_Description = cursor.getElementStringValue();
				else if(cursor.getElementNameString().equals("ImageURL"))
					m_ImageURL = cursor.getElementStringValue();
				else if(cursor.getElementNameString().equals("Link"))
					m_Link = cursor.getElementStringValue();
			}
			cursor.gotoNextSibling();
		}
	}
}
