/*
 * Describes a string field recognised by a regular expression that is read from an XML format
 * element. setElement must run before parse, because it sets the part name, the data type looked
 * up by class name and the compiled pattern. parse matches the pattern at a given position and
 * returns the matched text and its length in an atom. unparse returns the atom's text unchanged.
 */
package com.welrovex.datatype;

import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.WelroVexNameSpace;

import java.util.regex.Pattern;

public class OStringFormat extends ODataFormat {

	String m_Name;
	java.util.regex.Pattern m_Pattern;
	
	public OStringFormat(ODataTypeManager dataTypeManager, String formatType) {
		super(dataTypeManager, formatType);
	}

	@Override
	public Object getPartName() throws Exception {
		return m_Name;
	}

	@Override
	public void setElement(XMLCursor format) throws Exception {
		
		// An attribute equal to exactly "true" ORs in its flag; a missing attribute or any other
		// value, including "TRUE", leaves the flag off. For example, ignorecase="true" with
		// dotall="true" gives flags 0x0022.
		final int IgnoreCase	= 0x0002;	// Pattern.CASE_INSENSITIVE;
		final int Multiline		= 0x0008;	// Pattern.MULTILINE;
		final int DotAll		= 0x0020;	// Pattern.DOTALL;
		final int UnicodeCase	= 0x0040;	// Pattern.UNICODE_CASE;
		final int CanonEq		= 0x0080;	// Pattern.CANON_EQ;

		m_Name = format.getAttributeStringValue(WelroVexNameSpace.NM_name);
		String datatypeName = format.getAttributeStringValue(WelroVexNameSpace.NM_class);
		
		m_DataType = m_DataTypeManager.getDataType(datatypeName);

		String pattern = format.getAttributeStringValue(WelroVexNameSpace.NM_pattern);
		int flags = 0;
		
		String ignorecase = format.getAttributeStringValue("ignorecase");
		if (ignorecase != null)
		{
			if (ignorecase.equals("true"))
			{
				flags |= IgnoreCase;
			}
		}
		
		String multiline = format.getAttributeStringValue("multiline");
		if (multiline != null)
		{
			if (multiline.equals("true"))
			{
				flags |= Multiline;
			}
		}
		
		String dotall = format.getAttributeStringValue("dotall");
		if (dotall != null)
		{
			if (dotall.equals("true"))
			{
				flags |= DotAll;
			}
		}
		
		String unicodecase = format.getAttributeStringValue("unicodecase");
		if (unicodecase != null)
		{
			if (unicodecase.equals("true"))
			{
				flags |= UnicodeCase;
			}
		}
		
		String canoneq = format.getAttributeStringValue("canoneq");
		if (canoneq != null)
		{
			if (canoneq.equals("true"))
			{
				flags |= CanonEq;
			}
		}
		
		// An invalid pattern makes Pattern.compile throw PatternSyntaxException, and setElement
		// fails with it.
		m_Pattern = Pattern.compile(pattern, flags);
	}

	@Override
	public ODataParts parse(String rep, int pos) throws Exception {

		// Matching runs on the tail that starts at pos, so m.end() is a length counted from pos.
		// lookingAt anchors the match at the start of the tail but does not require the whole tail
		// to match. For example, the pattern [a-z]+ on "12abc3" at pos 2 gives "abc" with length
		// 3.
		String s = rep.substring(pos);
		java.util.regex.Matcher m = m_Pattern.matcher(s);
		if (m.lookingAt())
		{
			OAtomDataParts atom = new OAtomDataParts();
			atom.m_CharLength = m.end();
			atom.m_Data = s.substring(0,atom.m_CharLength);
			return atom;
		}
		// When nothing matches at pos, parse returns null instead of throwing.
		return null;
	}

	@Override
	public String unparse(ODataParts dataParts) throws Exception {
		OAtomDataParts atom = (OAtomDataParts) dataParts;
		return (String) atom.m_Data;
	}
}
