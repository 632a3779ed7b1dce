/*
 * Layer with an optional loop flag, set only by a case-insensitive "true", that counts as visible
 * at every frame.
 */
package com.velmeza.model;

import com.welrovex.xml.XMLCursor;

public class OVideoLayer extends OLayer {

	boolean m_Loop = false;
	
	@Override
	public void readFromXML(XMLCursor root)
			throws Exception {
		super.readFromXML(root);
		if ((root.getAttributeStringValue("loop") != null) && root.getAttributeStringValue("loop").equalsIgnoreCase("true")) {
			m_Loop = true;
		}
	}

	public boolean isVisible(long frameindex) {
		return true;
	}
}
