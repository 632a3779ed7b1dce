/*
 * Maps between fixed text labels and integer values: parse matches a label at a position and
 * yields its value, and unparse looks up the label for a value. Labels and values come from XML
 * attributes in setElement or from the built-in boolean table. A label's value is the entry at the
 * same index in m_Values, or the index itself when no values are given.
 */
package com.welrovex.datatype;

import com.welrovex.system.StringUtil;
import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.WelroVexNameSpace;

public class OChoiceFormat extends ODataFormat
{
	String m_Name;
	int[] m_Values;
	String[] m_Labels;

	public OChoiceFormat(ODataTypeManager manager, String formatname)
	{
		super(manager, formatname);
	}

	public Object getPartName() throws Exception
	{
		return m_Name;
	}

	public void setBooleanFormat()
	{
		// Two labels share each value, so both "0" and "false" parse to 0 and both "1" and "true"
		// to 1; on unparse the first match wins, giving "0" or "1".
		m_Values = new int[4];
		m_Labels = new String[4];
		m_Values[0] = 0;
		m_Labels[0] = "0";
		m_Values[1] = 0;
		m_Labels[1] = "false";
		m_Values[2] = 1;
		m_Labels[2] = "1";
		m_Values[3] = 1;
		m_Labels[3] = "true";
	}

	public void setElement(XMLCursor format) throws Exception
	{
		m_Name = format.getAttributeStringValue(WelroVexNameSpace.NM_name);
		String c = format.getAttributeStringValue(WelroVexNameSpace.NM_class);
		m_DataType = m_DataTypeManager.getDataType(c);

		String labels = format.getAttributeStringValue(WelroVexNameSpace.NM_labels);
		if (labels != null) {
			m_Labels = StringUtil.tokenizeStringList(labels, ',');
		}
		String values = format.getAttributeStringValue(WelroVexNameSpace.NM_values);
		if (values != null) {
			m_Values = StringUtil.tokenizeIntList(values, ',');
		}
	}

	public ODataParts parse(String rep, int pos) throws Exception
	{
		// Labels are tried in order and the first prefix match wins, so with labels "a" and "ab"
		// the text "ab" parses as "a" with length 1.
		for (int i=0; i<m_Labels.length; i++) {
			if (rep.startsWith(m_Labels[i], pos)) {
				OAtomDataParts atom = new OAtomDataParts();
				// The consumed length lets an enclosing compound format continue right after the
				// label.
				atom.m_CharLength = m_Labels[i].length();
				atom.m_Data = new Integer(m_Values != null ? m_Values[i] : i);
				return atom;
			}
		}
		// Null means that no label matches at pos.
		return null;
	}

	public String unparse(ODataParts parts) throws Exception
	{
		int i = ((Integer)((OAtomDataParts)parts).m_Data).intValue();
		// find the label belonging to this value
		if (m_Values != null) {
			for (int j=0; j<m_Values.length && j<m_Labels.length; j++) {
				if (m_Values[j] == i) {
					return m_Labels[j];
				}
			}
		}
		// Without a matching value, or without any values, the Integer is used as a label index,
		// e.g. 2 gives m_Labels[2].
		return m_Labels[i];
	}
}
