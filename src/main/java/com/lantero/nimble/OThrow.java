/*
 * Throw node; cloning deep-copies its value expression, which must not be null.
 */
package com.lantero.nimble;

public class OThrow extends OExp
{
	public OExp m_ValueExp;
	public OExp cloneExp()
	{
		OThrow rv = new OThrow();
		rv.m_ValueExp = m_ValueExp.cloneExp();
		return rv;
	}
}
