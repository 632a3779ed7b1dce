/*
 * Read of a field path; cloning copies the OFieldExp, which still shares its step arrays.
 */
package com.lantero.nimble;

public class OGet extends OExp {

	public OFieldExp m_FieldExp;

	@Override
	public OExp cloneExp() {
		OGet get = new OGet();
		get.m_FieldExp = m_FieldExp.cloneFieldExp();
		return get;
	}

}
