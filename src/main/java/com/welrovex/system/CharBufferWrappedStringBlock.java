/*
 * A window of at most 128 characters over a string: setRef positions it and lockBuf copies those
 * characters into one reused array.
 */
package com.welrovex.system;

class CharBufferWrappedStringBlock extends CharBlock {
	public static final int BUFFER_SIZE = 128;
	
	String m_String;
	
	int m_Pos;
	int m_Len;
	char[] m_Buf = new char[BUFFER_SIZE];
	
	public CharBufferWrappedStringBlock() {
	}
	
	void setRef(String s, int pos){
		m_String = s;
 		m_Pos = pos;
 		m_Len = m_String.length() - m_Pos;
 		if (m_Len > BUFFER_SIZE) m_Len = BUFFER_SIZE;
	}
	
	char[] lockBuf() {
		m_String.getChars(m_Pos, m_Pos+m_Len, m_Buf, 0);
		return m_Buf;
	}
	
	
}
