/*
 * Assignment node pairing a field target with a value; cloning deep-copies both, so neither may be
 * null.
 */
package com.lantero.nimble;

public class OSet extends OExp
{
	public OFieldExp m_FieldExp;
	public OExp m_ValueExp;
	public OExp cloneExp()
	{
		OSet rv = new OSet();
		rv.m_FieldExp = m_FieldExp.cloneFieldExp();
		rv.m_ValueExp = m_ValueExp.cloneExp();
		return rv;
	}
}
