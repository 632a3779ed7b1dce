/*
 * Holds the functions the call transformer bundles together, named by position as d0, d1 and so
 * on; cloning deep-copies every function.
 */
package com.lantero.nimble;

import java.util.ArrayList;

public class ODispatch extends OExp {

	public String m_Name;

	public boolean m_Virtual; // true if dispatch is virtual
	
	public ArrayList<OFunction> m_Functions;
	
	public ODispatch()
	{
		m_Functions = new ArrayList<OFunction>();
	}
	
	@Override
	public OExp cloneExp() {
		ODispatch dispatch = new ODispatch();
		dispatch.m_Name = m_Name;
		dispatch.m_Virtual = m_Virtual;
		for (int i = 0, n = m_Functions.size(); i < n; i++)
			dispatch.m_Functions.add((OFunction) m_Functions.get(i).cloneExp());
		return dispatch;
	}
	
	/**
	 * Linear search by name that returns the first match, or null when no function has that name.
	 */
	public OFunction getFunction(String name)
	{
		for (int i = 0, n = m_Functions.size(); i < n; i++)
		{
			OFunction f = m_Functions.get(i);
			if (f.m_Name.equals(name))
				return f;
		}
		return null;
	}

}
