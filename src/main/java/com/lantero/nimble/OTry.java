/*
 * Try node carrying an int m_Else, which cloning copies unchanged.
 */
package com.lantero.nimble;

public class OTry extends OExp
{
	public int m_Else;
	public OExp cloneExp()
	{
		OTry rv = new OTry();
		rv.m_Else = m_Else;
		return rv;
	}
}
