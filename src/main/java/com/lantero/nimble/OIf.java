/*
 * Branch on m_ValueExp to label m_Then or m_Else; cloning requires m_ValueExp to be non-null.
 */
package com.lantero.nimble;

public class OIf extends OExp {

	public int m_Then;
	public int m_Else;
	public OExp m_ValueExp;

	@Override
	public OExp cloneExp() {
		OIf ifexp = new OIf();
		ifexp.m_Then = m_Then;
		ifexp.m_Else = m_Else;
		ifexp.m_ValueExp = m_ValueExp.cloneExp();
		return ifexp;
	}

}
