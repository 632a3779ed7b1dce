/*
 * Base for value types, linking text formats to Java objects: parse runs a format from position 0
 * and unwraps its parts into a value, and unparse wraps a value into parts and lets a format write
 * it. Subclasses supply wrap and unwrap as a matching pair and decide which comparison operators
 * they support.
 */
package com.welrovex.datatype;

public abstract class ODataType
{
	/**
	 * Operator codes passed to applyLogicalOperator; each type handles only some of them and
	 * returns false for the rest.
	 */
	public static final int EQ = 1001;
	public static final int NEQ = 1002;
	public static final int LT = 1003;
	public static final int GT = 1004;
	public static final int LTEQ = 1005;
	public static final int GTEQ = 1006;
	public static final int INCLUDES = 1007;
	public static final int EXCLUDES = 1008;
	public static final int OVERLAPS = 1009;

	ODataFormat m_DefaultFormat;
	String m_TypeName;

	public ODataType(String typename)
	{
		m_TypeName = typename;
	}

	public String getTypeName()
	{
		return m_TypeName;
	}

	public ODataFormat getDefaultFormat()
	{
		return m_DefaultFormat;
	}

	protected void setDefaultFormat(ODataFormat data_format)
	{
		m_DefaultFormat = data_format;
	}

	/**
	 * The base type supports no operator and answers false to all.
	 */
	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand)
	{
		return false;
	}

	public Object parse(String rep) throws Exception
	{
		// Needs a default format set through setDefaultFormat first, otherwise m_DefaultFormat is
		// null.
		return unwrap(m_DefaultFormat.parse(rep, 0));
	}

	public Object parse(String rep, ODataFormat format) throws Exception
	{
		return unwrap(format.parse(rep, 0));
	}

	public abstract Object unwrap(ODataParts parts) throws Exception;

	public String unparse(Object instance) throws Exception
	{
		// Uses the same default format as parse(String), so a value written here reads back
		// through it when wrap and unwrap match.
		return m_DefaultFormat.unparse(wrap(instance));
	}

	public String unparse(Object instance, ODataFormat format) throws Exception
	{
		return format.unparse(wrap(instance));
	}

	public abstract ODataParts wrap(Object instance) throws Exception;
}
