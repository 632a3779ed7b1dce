package com.welrovex.xml;

import com.welrovex.system.CharBuffer;

/**
 * Every lookup here ignores its arguments and returns -1 or null, so callers must accept both.
 */
public class XMLParserStack
{
	public int getContextURIIDFromAliasID(int alias_id)
	{
		return -1;//search for new namespace
	}
	
	public int registerLocalName(int alias_id, CharBuffer qname_buffer, int qname_begin, int qname_len)
	{
		return -1;//search for new global xml name
	}
	
	public XMLName getLocalName(int nameid)
	{
		return null;
	}
	
	public XMLNameSpace getNameSpaceFromURIID(int uriid)
	{
		return null;
	}
}
