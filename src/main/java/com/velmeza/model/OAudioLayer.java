/*
 * Layer read from XML with an extra loop flag, reported as invisible at every frame.
 */
package com.velmeza.model;

import com.welrovex.xml.XMLCursor;

public class OAudioLayer extends OLayer {
	
	boolean m_Loop = false;
	
	@Override
	public void readFromXML(XMLCursor root)
			throws Exception {
		super.readFromXML(root);
		// A missing attribute, or any value other than "true" in any letter case, keeps the flag
		// false.
		if ((root.getAttributeStringValue("loop") != null) && root.getAttributeStringValue("loop").equalsIgnoreCase("true")) {
			m_Loop = true;
		}
	}
	
	public boolean isVisible(long frameindex) {
		return false;
	}
}
