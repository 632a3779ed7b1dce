/*
 * Catch with a class name, a handler label and the OFrom sources it covers; cloning copies each
 * OFrom into a new list.
 */
package com.lantero.nimble;

import java.util.ArrayList;

public class OCatch extends OExp {

	public String 			m_Class;
	/**
	 * Handler label ID that the loop transformer links every From label to.
	 */
	public int 				m_Then;
	public ArrayList<OFrom> m_From = new ArrayList<OFrom>();
	
	@Override
	public OExp cloneExp() {
		OCatch catchexp = new OCatch();
		catchexp.m_Class = m_Class;
		catchexp.m_Then = m_Then;
		catchexp.m_From = new ArrayList<OFrom>();
		for (int i = 0, n = m_From.size(); i < n; i++)
			catchexp.m_From.add((OFrom) m_From.get(i).cloneExp());
		return catchexp;
	}

}
