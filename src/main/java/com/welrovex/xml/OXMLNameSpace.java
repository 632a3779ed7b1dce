package com.welrovex.xml;

import java.util.HashMap;

/*
 * OName ID (32-bit)
 * 8-bit OXMLNameSpace ID
 * 16-bit OXMLNamePoint ID
 * */
public class OXMLNameSpace{
	/**
	 * Fits the 8-bit namespace field of a name ID and marks a name written out in full.
	 */
	public final static int NS_CUSTOM=0x7f;
	
	String m_Prefix;
	String m_URI;
	int m_ID;							//NS just contains a group of name points, NS itself does not have a type
	HashMap m_NamePointsByName=new HashMap();		//Name => OXMLNamePoint
	HashMap m_NamePointByID=new HashMap();		//ID => OXMLNamePoint
	
	public String getURI(){
		return m_URI;
	}
	
	public String getPrefix(){
		return m_Prefix;
	}
	
	public int getID(){
		return m_ID;
	}
	
	public OXMLNamePoint getNamePoint(String name){
		return (OXMLNamePoint)m_NamePointsByName.get(name);
	}
	
	/**
	 * Returns null for an unknown ID, and readHeader and writeHeader dereference the result
	 * without a check.
	 */
	public OXMLNamePoint getNamePoint(int namepoint_id){
		return (OXMLNamePoint)m_NamePointByID.get(new Integer(namepoint_id));
	}
}
