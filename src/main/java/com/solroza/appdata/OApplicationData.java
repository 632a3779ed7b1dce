/*
 * Groups an EApplicationDataType tag, a byte array and a path in package-private fields.
 */
package com.solroza.appdata;

public class OApplicationData {
	
	EApplicationDataType m_Type;
	
	byte[] m_Bytes;
	
	String m_Path;
	
	
	
}
