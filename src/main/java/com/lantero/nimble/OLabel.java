/*
 * Jump target with an integer ID plus loop begin and end values; cloning copies all three.
 */
package com.lantero.nimble;

public class OLabel extends OExp {

	public int m_ID;
	public int m_LoopBegin;
	public int m_LoopEnd;

	@Override
	public OExp cloneExp() {
		OLabel label = new OLabel();
		label.m_ID = m_ID;
		label.m_LoopBegin = m_LoopBegin;
		label.m_LoopEnd = m_LoopEnd;
		return label;
	}

}
