/*
 * Defines the record type codes and flag bits shared by the binary writer and reader, and the name
 * point that gives an ID within a namespace a name, type and flags.
 */
package com.welrovex.xml;

/*
 * OXMLNamePoint ID
 * 8-bit Type
 * 16-bit ID
 * */
public class OXMLNamePoint{
	public final static int TYPE_ELEMENT=1;
	public final static int TYPE_ELEMENT_CUSTOM_NAME=2;
	public final static int TYPE_ATTRIBUTE=3;
	public final static int TYPE_ATTRIBUTE_CUSTOM_NAME=4;
	public final static int TYPE_TEXT=5;
	public final static int TYPE_COMMENT=6;
	public final static int TYPE_PROCESSING_INSTRUCTION=7;
	public final static int TYPE_NOTATION=8;
	public final static int TYPE_DOCUMENT=9;
	public final static int TYPE_STRING_ATTRIBUTE=17;
	public final static int TYPE_STRING_ELEMENT=18;
	public final static int TYPE_INT_ATTRIBUTE=19;
	public final static int TYPE_INT_ELEMENT=20;
	public final static int TYPE_SHORT_ATTRIBUTE=21;
	public final static int TYPE_SHORT_ELEMENT=22;
	
	public final static int FLAG_SIMPLE_ELEMENT=1;
	public final static int FLAG_CHILD_PROPERTYBAG=2;
	
	/**
	 * A name point ID of 0x7fff makes the coder write the name inline instead of looking it up.
	 */
	public final static int NP_CUSTOM=0x7fff;
	
	String m_Name;
	int m_Type;
	int m_ID;
	int m_Flags;
	
	/**
	 * Codes 5 through 9 (text, comment, processing instruction, notation, document) are the
	 * records whose header carries a 24-bit length rather than a name.
	 */
	public static boolean isNotElementOrAttributeType(int type){
		return type>=TYPE_TEXT && type<=TYPE_DOCUMENT;
	}
	
	public static boolean isElementType(int type){
		return type==OXMLNamePoint.TYPE_ELEMENT || type==OXMLNamePoint.TYPE_ELEMENT_CUSTOM_NAME
			|| type==OXMLNamePoint.TYPE_STRING_ELEMENT || type==OXMLNamePoint.TYPE_INT_ELEMENT
				|| type==OXMLNamePoint.TYPE_SHORT_ELEMENT;
	}
	
	public String getName(){
		return m_Name;
	}
	
	public int getType(){
		return m_Type;
	}
	
	public int getID(){
		return m_ID;
	}
	
	public int getFlags(){
		return m_Flags;
	}
}
