/*
 * Node holding a class name string, which cloning copies unchanged.
 */
package com.lantero.nimble;

public class OVirtual extends OExp
{
	public String m_Class;
	public OExp cloneExp()
	{
		OVirtual rv = new OVirtual();
		rv.m_Class = m_Class;
		return rv;
	}
}
