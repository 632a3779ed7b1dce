/*
 * Builds a text format from XML in one of two modes: a list of alternative compound formats tried
 * in order, or a sequence of part formats read one after another. In sequence mode each part
 * parses from where the previous one stopped, and its result is unwrapped with the part's data
 * type and stored in OCompoundDataParts under the part's name. Unparsing reads each named value
 * back, wraps it and concatenates the texts. Nested formats configure themselves through the same
 * setElement call, so the structure follows the XML recursively.
 */
package com.welrovex.datatype;

import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.WelroVexNameSpace;

import java.util.ArrayList;

public class OCompoundFormat extends ODataFormat
{
	String m_Name;
	/**
	 * Alternatives read from a formats element.
	 */
	OCompoundFormat[] m_SubFormats;
	/**
	 * Ordered part formats read from a parts element.
	 */
	ODataFormat[] m_Parts;

	public OCompoundFormat(ODataTypeManager manager, String formatname)
	{
		super(manager, formatname);
	}

	public Object getPartName() throws Exception
	{
		return m_Name;
	}

	public void setElement(XMLCursor format) throws Exception
	{
		m_Name = format.getAttributeStringValue(WelroVexNameSpace.NM_name);
		String c = format.getAttributeStringValue(WelroVexNameSpace.NM_class);
		m_DataType = m_DataTypeManager.getDataType(c);

		// Scans child elements up to the first formats or parts element, which alone decides the
		// mode; the scan stops at the first child that is not an element.
		XMLCursor elem = format.getChild(0);
		while (!elem.isNull() && elem.isElement()) {
			int element_id = elem.getElementNameID();
			if (element_id == WelroVexNameSpace.NM_formats) {
				readFormats(elem);
				break;
			} else if (element_id == WelroVexNameSpace.NM_parts) {
				readParts(elem);
				break;
			}
			elem.gotoNextSibling();
		}
	}

	private void readParts(XMLCursor parts_element) throws Exception
	{
		ArrayList parts = new ArrayList();
		XMLCursor elem = parts_element.getChild(0);
		while (!elem.isNull() && elem.isElement()) {
			int element_id = elem.getElementNameID();
			if (element_id == WelroVexNameSpace.NM_part) {
				ODataFormat dataformat = readPartFormat(elem);
				parts.add(dataformat);
			}
			elem.gotoNextSibling();
		}
		m_Parts = new ODataFormat[parts.size()];
		parts.toArray(m_Parts);
	}

	private ODataFormat readPartFormat(XMLCursor part) throws Exception
	{
		ODataFormat data_format;
		String format = part.getAttributeStringValue(WelroVexNameSpace.NM_format);
		if (format == null) {
			// A part with no format attribute is read with OStringFormat.
			data_format = new OStringFormat(m_DataTypeManager, "AnyFormat");
		} else if (format.equals("Compound")) {
			data_format = new OCompoundFormat(m_DataTypeManager, "CompundFormat");
		} else if (format.equals("Decimal")) {
			data_format = new ODecimalFormat(m_DataTypeManager, "DecimalFormat");
		} else if (format.equals("DateTime")) {
			data_format = new ODateTimeFormat(m_DataTypeManager, "DateTimeFormat");
		} else if (format.equals("Choice")) {
			data_format = new OChoiceFormat(m_DataTypeManager, "ChoiceFormat");
		} else {
			// Other format names come from the manager. Its format is shared, so the part
			// configures a copy of it.
			ODataFormat registered = m_DataTypeManager.getDataFormat(format);
			if (registered == null)
				throw new Exception("Unknown data format " + format);
			// Object.clone copies fields shallowly, so objects the registered format refers to
			// stay shared with the copy unless setElement replaces them.
			data_format = (ODataFormat)registered.clone();
		}
		// Each part reads its own name, class and settings from its part element.
		data_format.setElement(part);
		return data_format;
	}

	private void readFormats(XMLCursor formats_element) throws Exception
	{
		ArrayList formats = new ArrayList();
		XMLCursor elem = formats_element.getChild(0);
		while (!elem.isNull() && elem.isElement()) {
			int element_id = elem.getElementNameID();
			if (element_id == WelroVexNameSpace.NM_part) {
				// Each alternative is itself a compound format configured from its part element,
				// so it may hold parts or further alternatives.
				OCompoundFormat format = new OCompoundFormat(m_DataTypeManager, "AnyFormat");
				format.setElement(elem);
				formats.add(format);
			}
			elem.gotoNextSibling();
		}
		m_SubFormats = new OCompoundFormat[formats.size()];
		formats.toArray(m_SubFormats);
	}

	public ODataParts parse(String rep, int pos) throws Exception
	{
		// Alternatives take precedence over parts; a format with neither returns null, meaning no
		// match.
		if (m_SubFormats != null) {
			return parseSubFormats(rep, pos);
		} else if (m_Parts != null) {
			return parseParts(rep, pos);
		} else {
			return null;
		}
	}

	private ODataParts parseSubFormats(String rep, int pos) throws Exception
	{
		// The first alternative that matches wins, so an earlier alternative hides any later one
		// that would also match.
		for (int i=0; i<m_SubFormats.length; i++) {
			ODataParts parts = m_SubFormats[i].parse(rep, pos);
			if (parts != null) {
				return parts;
			}
		}
		return null;
	}

	private ODataParts parseParts(String rep, int pos) throws Exception
	{
		int p = pos;
		OCompoundDataParts parts = new OCompoundDataParts();
		for (int i=0; i<m_Parts.length; i++) {
			// Each part starts where the previous one ended; e.g. if a choice part matches "true"
			// at 0, the next part starts at 4.
			ODataParts part_data = m_Parts[i].parse(rep, p);
			if (part_data == null) {
				// If any part fails, the whole sequence fails and the parts already read are
				// dropped.
				return null;
			}
			ODataType part_type = m_Parts[i].getDataType();
			Object part_name = m_Parts[i].getPartName();
			// Values are stored in their unwrapped form under the part's name; when two parts
			// share a name, the later value is kept.
			Object part_value = part_type.unwrap(part_data);
			parts.setPart(part_name, part_value);
			p += part_data.m_CharLength;
		}
		// Reports the characters consumed so that an enclosing compound can continue after them.
		parts.m_CharLength = p - pos;
		return parts;
	}

	public String unparse(ODataParts parts) throws Exception
	{
		if (m_SubFormats != null) {
			return unparseSubFormats(parts);
		} else if (m_Parts != null) {
			return unparseParts(parts);
		} else {
			return null;
		}
	}

	private String unparseSubFormats(ODataParts parts) throws Exception
	{
		// always unparse with the first sub format
		if (m_SubFormats.length > 0) {
			// Other alternatives are never used for output, so the first one decides how values
			// are written.
			return m_SubFormats[0].unparse(parts);
		}
		return null;
	}

	private String unparseParts(ODataParts parts) throws Exception
	{
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<m_Parts.length; i++) {
			ODataFormat part = m_Parts[i];
			Object part_name = part.getPartName();
			// The value is fetched by the part's name, the same key parseParts stored it under,
			// then wrapped back into parts for the part format.
			Object part_value = parts.getPart(part_name);
			ODataType part_type = part.getDataType();
			ODataParts part_data = part_type.wrap(part_value);
			String text = part.unparse(part_data);
			// Part texts are joined with no separator between them.
			buf.append(text);
		}
		return buf.toString();
	}
}
