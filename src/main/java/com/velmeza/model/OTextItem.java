/*
 * Text page item. Besides type and source path, it reads a background image path, text colour,
 * font size and the element's own text, and getCSS turns size and colour into inline style.
 */
package com.velmeza.model;

import com.welrovex.xml.XMLCursor;

public class OTextItem extends OProgramItem {

	String m_FontSize;
	String m_TextColor;
	String m_BackgroundImagePath;
	String m_Text;
	
	public OTextItem(OProgram program) {
		super(program);
	}

	@Override
	public void readFromXML(XMLCursor root) throws Exception {
		super.readFromXML(root);
		m_BackgroundImagePath = root.getAttributeStringValue("backgroundImagePath");
		m_TextColor = root.getAttributeStringValue("textColor");
		m_FontSize = root.getAttributeStringValue("fontSize");
		// The body text comes from the element's content rather than from an attribute.
		m_Text = root.getElementStringValue();
	}

	/**
	 * fontSize 14 and textColor red give "font-size:14pt;color:red;".
	 */
	public String getCSS() {
		return "font-size:" + m_FontSize + "pt;color:" + m_TextColor + ";";
	}

	public String getText() {
		return m_Text;
	}

	public String getM_BackgroundImagePath() {
		return m_BackgroundImagePath;
	}


}
