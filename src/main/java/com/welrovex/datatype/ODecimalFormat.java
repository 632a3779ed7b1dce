package com.welrovex.datatype;

import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.WelroVexNameSpace;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Number format built on DecimalFormat; parse returns the Number inside atom parts.
 */
public class ODecimalFormat extends ODataFormat
{
	String m_Name;
	DecimalFormat m_DecimalFormat = new DecimalFormat();

	public ODecimalFormat(ODataTypeManager typemgr, String formatname)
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
		m_DataType = m_DataTypeManager.getDataType(strtype);

		// Obtain Primary Mask Attributes
		
		String strpattern = formatxml.getAttributeStringValue(WelroVexNameSpace.NM_pattern);
		String strlangcode = formatxml.getAttributeStringValue(WelroVexNameSpace.NM_language);
		String strcountry = formatxml.getAttributeStringValue("country");
		
		// Obtain Symbols
		
		DecimalFormatSymbols symbols;
		
		// Locale symbols apply only when both language and country are given; otherwise the
		// default locale's symbols are used.
		if(strlangcode != null && strcountry != null)
			symbols = new DecimalFormatSymbols(new Locale(strlangcode, strcountry));
		else
			symbols = new DecimalFormatSymbols();
		
		String strval;
		char c;
				
		strval = formatxml.getAttributeStringValue("currency");
		if(strval != null)
			symbols.setCurrencySymbol(strval);
				
		strval = formatxml.getAttributeStringValue("decimal");
		if(strval != null)
		{
			// Only the first character is used; an empty value throws
			// StringIndexOutOfBoundsException.
			c = strval.charAt(0);		
			symbols.setDecimalSeparator(c);
		}

		strval = formatxml.getAttributeStringValue("digit");
		if(strval != null)
		{
			c = strval.charAt(0);		
			symbols.setDigit(c);
		}

		strval = formatxml.getAttributeStringValue("grouping");
		if(strval != null)
		{
			c = strval.charAt(0);		
			symbols.setGroupingSeparator(c);
		}

		strval = formatxml.getAttributeStringValue("inifinity");
		if(strval != null)
			symbols.setInfinity(strval);
		
		strval = formatxml.getAttributeStringValue("isocurrency");
		if(strval != null)
			symbols.setInternationalCurrencySymbol(strval);

		strval = formatxml.getAttributeStringValue("minus");
		if(strval != null)
			symbols.setMinusSign(strval.charAt(0));

		strval = formatxml.getAttributeStringValue("moneydecimal");
		if(strval != null)
			symbols.setMonetaryDecimalSeparator(strval.charAt(0));

		strval = formatxml.getAttributeStringValue("percent");
		if(strval != null)
			symbols.setPercent(strval.charAt(0));

		strval = formatxml.getAttributeStringValue("permill");
		if(strval != null)
			symbols.setPerMill(strval.charAt(0));

		strval = formatxml.getAttributeStringValue("zero");
		if(strval != null)
			symbols.setZeroDigit(strval.charAt(0));

		// Construct Decimal Format
		
		m_DecimalFormat = new DecimalFormat(strpattern, symbols);
	}

	// These methods must be implemented for format specific processing

	public ODataParts parse(String representation, int index) throws Exception
	{
		// Handle pseudo null case
		
		if(representation == null || representation.equals(""))
			representation = "0";
		
		// Parse the Format Specific
		
		ParsePosition parsepos = new ParsePosition(index);

		// Remove this format's grouping characters before parsing
		
		DecimalFormatSymbols dfs = m_DecimalFormat.getDecimalFormatSymbols();
		// The separator stripped is this format's own. E.g. with en_US symbols,
		// "1,234.5" becomes "1234.5" before parsing. Text before index is kept as is.
		char cgchar = dfs.getGroupingSeparator();
		StringBuffer sb = new StringBuffer();
		char cs;
		for(int is = 0; is < representation.length(); is++)
		{
			cs = representation.charAt(is);
			if(cs != cgchar || is < index)
				sb.append(cs);
		}
		String original = representation;
		representation = sb.toString();
				
		// Parse Decimal Representation
		
		Number n = m_DecimalFormat.parse(representation, parsepos);
		// Unparseable text gives null, unlike the date format, which falls back to the current
		// time.
		if(n == null)
			return null;		
		
		// Create atom data part with the numeric data
		
		OAtomDataParts atomparts = new OAtomDataParts();
		// Measured in the original text, so "1,234" parsed from 0 gives 5.
		int consumed = (parsepos.getIndex() - index);
		int ilen = 0;
		for(int kept = 0; kept < consumed; ilen++)
			if(original.charAt(index + ilen) != cgchar)
				kept++;
		atomparts.m_CharLength = ilen;
		
		atomparts.m_Data = n;
		return atomparts;		
	}

	// These methods must be implemented for format specific processing

	public String unparse(ODataParts parent_parts) throws Exception
	{
		// A missing number is formatted as 0.
		Number n = (Number)parent_parts.getPart(null);
		if(n == null)
			n = new Integer(0);
		return m_DecimalFormat.format(n);
	}
}
