/*
 * Pairs a variable name with its type; m_Arg marks function arguments.
 */
package com.lantero.cimple;

public class OILField 
{
	public String				m_Name;
	public EILFieldType			m_Type;
	public boolean				m_Arg;


	public OILField(String name, EILFieldType type)
	{	
		m_Name = name;
		m_Type = type;
	}
}
