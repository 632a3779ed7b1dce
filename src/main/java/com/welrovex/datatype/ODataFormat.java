/*
 * Base for formats that convert between text and ODataParts, each bound to a type manager and to
 * the data type that subclasses put in m_DataType while setElement configures them from an XML
 * element.
 */
package com.welrovex.datatype;

import com.welrovex.xml.XMLCursor;

public abstract class ODataFormat implements Cloneable
{
	ODataTypeManager m_DataTypeManager;
	/**
	 * Set by subclasses in setElement; stays null for formats that never set it.
	 */
	ODataType m_DataType;
	String m_FormatName;

	public ODataFormat(ODataTypeManager manager, String formatname)
	{
		m_DataTypeManager = manager;
		m_FormatName = formatname;
	}

	public String getFormatName()
	{
		return m_FormatName;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Shallow copy: the clone shares the manager, the data type and any referenced objects
		// with the original.
		return super.clone();
	}

	public abstract void setElement(XMLCursor format) throws Exception;

	public abstract Object getPartName() throws Exception;

	public ODataType getDataType() throws Exception
	{
		return m_DataType;
	}

	public abstract ODataParts parse(String rep, int pos) throws Exception;

	public abstract String unparse(ODataParts parts) throws Exception;
}
