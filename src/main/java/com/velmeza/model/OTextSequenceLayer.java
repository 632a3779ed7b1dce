/*
 * Layer for timed text that adds colours plus total measures, tempo and beats to the common
 * attributes. It counts as visible at every frame, whatever its time range.
 */
package com.velmeza.model;

import com.welrovex.xml.XMLCursor;

public class OTextSequenceLayer extends OLayer {
	
	String m_TextColor;
	String m_TextShadowColor;
	int m_TotalMeasures;
	int m_Tempo;
	int m_Beats;
	
	@Override
	public void readFromXML(XMLCursor root) throws Exception {
		super.readFromXML(root);
		m_TextColor = root.getAttributeStringValue("textColor");
		m_TextShadowColor = root.getAttributeStringValue("textShadowColor");
		// The three numeric attributes are required: a missing or non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		m_TotalMeasures = Integer.parseInt(root.getAttributeStringValue("totalMeasures"));
		m_Tempo = Integer.parseInt(root.getAttributeStringValue("tempo"));
		m_Beats = Integer.parseInt(root.getAttributeStringValue("beats"));
	}

	public String getTextColor() {
		return m_TextColor;
	}

	public String getTextShadowColor() {
		return m_TextShadowColor;
	}

	public int getTotalMeasures() {
		return m_TotalMeasures;
	}

	public int getTempo() {
		return m_Tempo;
	}

	public int getBeats() {
		return m_Beats;
	}

	public boolean isVisible(long frameindex) {
		return true;
	}

}
