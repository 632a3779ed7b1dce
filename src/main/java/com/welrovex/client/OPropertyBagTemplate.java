package com.welrovex.client;

import com.welrovex.datatype.ODataFormat;
import com.welrovex.datatype.ODataType;
import com.welrovex.datatype.ODataTypeManager;

import java.util.HashMap;

public class OPropertyBagTemplate
{
    public static final String TYPE_String = "String";
    public static final String TYPE_Integer = "Integer";
    public static final String TYPE_Short = "Short";
    public static final String TYPE_Boolean = "Boolean";
    public static final String TYPE_Float = "Float";
    public static final String TYPE_Double = "Double";
    public static final String TYPE_Date = "Date";
    public static final String TYPE_Currency = "Currency";
    public static final String TYPE_StringArray = "StringArray";
    public static final String TYPE_IntegerArray = "IntegerArray";
    public static final String TYPE_ShortArray = "ShortArray";
    public static final String TYPE_BooleanArray = "BooleanArray";
    public static final String TYPE_FloatArray = "FloatArray";
    public static final String TYPE_DoubleArray = "DoubleArray";
    public static final String TYPE_DateArray = "DateArray";
    public static final String TYPE_CurrencyArray = "CurrencyArray";

    public ODataTypeManager m_DataTypeManager;
    public String m_Name;    // Template name
    public String[] m_PropertyNames;
    public String[] m_PropertySpecifiedTypes;
    public String[] m_PropertySpecifiedFormats;
    public int[] m_PropertyOLETypes;
    public HashMap m_PropertyDataTypes = new HashMap();
    public HashMap m_PropertyDataFormats = new HashMap();
    public String[] m_PropertyValueExpressions;
    public String[] m_PropertyOnChangeActions;

    public String getPropertySpecifiedType(String name)
    {
        for (int i=0; i < m_PropertyNames.length; i++)
            if (name.equals(m_PropertyNames[i]))
                return m_PropertySpecifiedTypes[i];
        return TYPE_String;
    }

    public String getPropertySpecifiedFormat(String name)
    {
        for (int i=0; i < m_PropertyNames.length; i++)
            if (name.equals(m_PropertyNames[i]))
                return m_PropertySpecifiedFormats[i];
        return null;
    }

    public int getPropertyOLEType(String name)
    {
        for (int i=0; i < m_PropertyNames.length; i++)
            if (name.equals(m_PropertyNames[i]))
                return m_PropertyOLETypes[i];
        return OProperty.TYPE_STRING;
    }

    public ODataType getPropertyDataType(String name) throws Exception
    {
        Object datatype = m_PropertyDataTypes.get(name);
        if (datatype instanceof String)
            return null;
        if (datatype == null)
        {
            String specified_type = getPropertySpecifiedType(name);
            if (specified_type == null)
            {
                m_PropertyDataTypes.put(name, "");
                return null;
            }
            ODataTypeManager manager = m_DataTypeManager != null ?
              m_DataTypeManager :
              ODataTypeManager.getSystemInstance();
            datatype = manager.getDataType(specified_type);
            m_PropertyDataTypes.put(name, datatype);
        }
        return (ODataType)datatype;
    }

    public ODataFormat getPropertyDataFormat(String name) throws Exception
    {
        Object dataformat = m_PropertyDataFormats.get(name);
        if (dataformat instanceof String)
            return null;
        if (dataformat == null)
        {
            String specified_format = getPropertySpecifiedFormat(name);
            if (specified_format == null)
            {
                m_PropertyDataFormats.put(name, "");
                return null;
            }
            ODataTypeManager manager = m_DataTypeManager != null ?
              m_DataTypeManager :
              ODataTypeManager.getSystemInstance();
            dataformat = manager.getDataFormat(specified_format);
            m_PropertyDataFormats.put(name, dataformat);
        }
        return (ODataFormat)dataformat;
    }
}
