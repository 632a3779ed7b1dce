/*
 * Return node whose optional value expression is deep-cloned; a null value stays null.
 */
package com.lantero.nimble;

public class OReturn extends OExp
{
	public OExp m_ValueExp;
	public OExp cloneExp()
	{
		OReturn rv = new OReturn();
		rv.m_ValueExp = m_ValueExp == null ? null : m_ValueExp.cloneExp();
		return rv;
	}
}
