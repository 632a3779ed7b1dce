/*
 * Holds one string, given to the constructor, in a package-visible field.
 */
package com.lantero.backend;

public class OPTSExp
{
	String						m_PTSExp;


	public OPTSExp(String ptsexp)
	{
		m_PTSExp = ptsexp;
	}
}
