/*
 * IL operand carrying literal text, used as a value or a field step name.
 */
package com.lantero.cimple;

public class OILLiteral extends OILExp 
{
	public String				m_Value;
}
