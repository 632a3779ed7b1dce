/*
 * Constant value kept as text with its representation type; cloning copies both fields.
 */
package com.lantero.nimble;

public class OLiteral extends OExp {

	public ERepType m_RepType;
	public String m_Value;

	@Override
	public OExp cloneExp() {
		OLiteral literal = new OLiteral();
		literal.m_RepType = m_RepType;
		literal.m_Value = m_Value;
		return literal;
	}

}
