package com.evrevia.commons;

//--------------------------------------------------------------
//  定数定義クラス
//--------------------------------------------------------------
public class MConstantDefinition
{
	/**
	 * 1 long, 2 float, 3 double, 16+n a UTF-8 string of n bytes, 0 an Integer.
	 */
	public int    m_TypeAndSize;
	public Object m_Value;

	public boolean equals(Object o)
	{
		if (!(o instanceof MConstantDefinition)) return false;
		MConstantDefinition c = (MConstantDefinition)o;
		return m_TypeAndSize == c.m_TypeAndSize && (m_Value == null ? c.m_Value == null : m_Value.equals(c.m_Value));
	}

	public int hashCode()
	{
		return m_TypeAndSize * 31 + (m_Value == null ? 0 : m_Value.hashCode());
	}
}
