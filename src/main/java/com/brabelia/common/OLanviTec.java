/*
 * Keeps three strings set through setters and renders them through toXML as one self-closing
 * LanviTec element, using the base class attribute writers; fromXML reads nothing, so the element
 * is written but never parsed back.
 */
package com.brabelia.common;

import com.welrovex.xml.XMLCursor;

import java.io.StringWriter;

/**
 * Writes one spot as a single self-closing LanviTec element, with the attributes in the order
 * SpotID, ConfigURL, ParentIP.
 */
public class OLanviTec extends OXMLEntity {

	String m_SpotID;
	String m_ConfigURL;
	String m_ParentIP;
	
	public OLanviTec() {
		
	}
	
	public void setSpotID(String spotid) {
		m_SpotID = spotid;
	}
	
	public void setConfigURL(String configurl) {
		m_ConfigURL = configurl;
	}
	
	public void setParentIP(String parentip) {
		m_ParentIP = parentip;
	}
	
	@Override
	public int getEntityType() {
		return 99;
	}
	
	@Override
	public void fromXML(XMLCursor cursor) throws Exception {
		
	}
	
	@Override
	public String toXML() throws Exception {
		
		StringWriter writer = new StringWriter();
		
		writer.write("<LanviTec ");
		// Each writer adds its own leading space, so two spaces follow the tag name, and a null
		// field comes out as an empty attribute such as ParentIP="".
		writeStringAttr(writer, "SpotID", m_SpotID);
		writeStringAttr(writer, "ConfigURL", m_ConfigURL);
		writeStringAttr(writer, "ParentIP", m_ParentIP);
		writer.write(" />");
		
		return writer.toString();
		
	}	
}
