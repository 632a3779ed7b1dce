/*
 * Base for IL operands, carrying temp-type and field-type tags that its subclasses inherit.
 */
package com.lantero.cimple;

public class OILExp 
{
	public EILTempType				m_TempType;
	public EILFieldType				m_FieldType;
}
