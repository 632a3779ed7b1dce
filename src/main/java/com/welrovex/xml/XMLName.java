/*
 * A name slice of a CharBuffer (begin, length) with an alias ID.
 */
package com.welrovex.xml;

import com.welrovex.system.CharBuffer;

public class XMLName {
	public int m_AliasID;
	public CharBuffer m_Buffer;
	public int m_Begin;
	public int m_Len;
}
