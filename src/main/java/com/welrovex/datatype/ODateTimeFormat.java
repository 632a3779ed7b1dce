/*
 * Converts between text and DateTime with a SimpleDateFormat built from an XML element. setElement
 * reads the name, the output type (resolved through the manager chain), the pattern and the
 * locale, then overrides single symbols from comma-separated attributes; parse and unparse both
 * use the resulting formatter. Until setElement runs, the formatter uses the default pattern and
 * locale.
 */
package com.welrovex.datatype;

import com.welrovex.system.DateTime;
import com.welrovex.system.StringUtil;
import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.WelroVexNameSpace;

import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ODateTimeFormat extends ODataFormat
{
	/**
	 * Null until setElement reads the name attribute; getPartName returns it.
	 */
	String m_Name;
	SimpleDateFormat m_DateFormat = new SimpleDateFormat();

	public ODateTimeFormat(ODataTypeManager typemgr, String formatname)
	{
		super(typemgr, formatname);
	}

	// These methods must be implemented for format specific processing
	
	public Object getPartName() throws Exception
	{
		return m_Name;
	}

	// These methods must be implemented for format specific processing

	public void setElement(XMLCursor formatxml) throws Exception
	{
		// Obtain Element Identification Attributes
		
		m_Name = formatxml.getAttributeStringValue(WelroVexNameSpace.NM_name);
		
		// Determine Output Type
		
		String strtype = formatxml.getAttributeStringValue(WelroVexNameSpace.NM_class);		
		// Resolved through the manager's parent chain, so a name that no manager knows leaves
		// m_DataType null.
		m_DataType = m_DataTypeManager.getDataType(strtype);

		// Obtain Primary Mask Attributes
		
		String strpattern = formatxml.getAttributeStringValue(WelroVexNameSpace.NM_pattern);
		String strlangcode = formatxml.getAttributeStringValue(WelroVexNameSpace.NM_language);
		String strcountry = formatxml.getAttributeStringValue("country");
		
		// Obtain Symbols
		
		DateFormatSymbols symbols;
		
		// Language and country must both be present; with only one of them, the default locale's
		// symbols are used.
		if(strlangcode != null && strcountry != null)
			symbols = new DateFormatSymbols(new Locale(strlangcode, strcountry));
		else
			symbols = new DateFormatSymbols();
		
		String strval;
		
		strval = formatxml.getAttributeStringValue("ampm");
		if(strval != null)
			symbols.setAmPmStrings(StringUtil.tokenizeStringList(strval, ','));

		strval = formatxml.getAttributeStringValue("eras");
		if(strval != null)
			symbols.setEras(StringUtil.tokenizeStringList(strval, ','));

		strval = formatxml.getAttributeStringValue("local");
		if(strval != null)
			symbols.setLocalPatternChars(strval);

		strval = formatxml.getAttributeStringValue("months");
		if(strval != null)
			symbols.setMonths(StringUtil.tokenizeStringList(strval, ','));

		strval = formatxml.getAttributeStringValue("shortmonths");
		if(strval != null)
			symbols.setShortMonths(StringUtil.tokenizeStringList(strval, ','));

		strval = formatxml.getAttributeStringValue("shortweekdays");
		if(strval != null)
			symbols.setShortWeekdays(StringUtil.tokenizeStringList(strval, ','));

		strval = formatxml.getAttributeStringValue("weekdays");
		if(strval != null)
			symbols.setWeekdays(StringUtil.tokenizeStringList(strval, ','));

		// The list fills a single row of the zone table, so names for only one time zone can be
		// given.
		strval = formatxml.getAttributeStringValue("zone");
		if(strval != null)
			symbols.setZoneStrings(new String[][] { StringUtil.tokenizeStringList(strval, ',') });
				
		// Construct Simple Date Format
		
		m_DateFormat = new SimpleDateFormat(strpattern, symbols);			
	}
	
	// These methods must be implemented for format specific processing
	
	public ODataParts parse(String representation, int index) throws Exception
	{
		// Parse the Format Specific
		
		ParsePosition parsepos = new ParsePosition(index);
		Date d = null;
		
		// If representation is null, or nothing parses at index, d stays null and the current time
		// is used; the parse position does not move, so m_CharLength comes out 0.
		if(representation != null)
			d = m_DateFormat.parse(representation, parsepos);
		if(d == null)
			d = new Date();

		OAtomDataParts atomparts = new OAtomDataParts();
		// Counts the characters consumed from index: pattern "HH:mm" on "09:30 rest" from 0 stops
		// at 5, giving 5.
		atomparts.m_CharLength = (parsepos.getIndex() - index);

		atomparts.m_Data = new DateTime(d);
		return atomparts;				
	}

	// These methods must be implemented for format specific processing

	public String unparse(ODataParts parts) throws Exception
	{
		// Expects parts that answer "DateTime", as the ODateDataParts from ODateTimeType.wrap do;
		// a null part would fail at getDate.
		DateTime dt = (DateTime)parts.getPart("DateTime");
		return m_DateFormat.format(dt.getDate());
	}
}
