/*
 * Function argument holding one field name; cloning copies that name.
 */
package com.lantero.nimble;

public class OArg extends OExp {

	public String m_Field;

	@Override
	public OExp cloneExp() {
		OArg arg = new OArg();
		arg.m_Field = m_Field;
		return arg;
	}

}
