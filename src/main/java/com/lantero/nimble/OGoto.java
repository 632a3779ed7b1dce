/*
 * Unconditional jump to the label with ID m_Label.
 */
package com.lantero.nimble;

public class OGoto extends OExp {

	public int m_Label;

	@Override
	public OExp cloneExp() {
		OGoto gotoexp = new OGoto();
		gotoexp.m_Label = m_Label;
		return gotoexp;
	}

}
