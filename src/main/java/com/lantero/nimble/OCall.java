/*
 * Call to a named function with argument expressions; cloning deep-copies each argument.
 */
package com.lantero.nimble;

import java.util.ArrayList;

public class OCall extends OExp {

	public String 			m_Function;
	public ArrayList<OExp> 	m_ArgExps;
	/**
	 * Set by the call transformer to the ID of the OLabel it inserts right after this call.
	 */
	public int 				m_ReturnLabel;
	
	public OCall()
	{
		m_ArgExps = new ArrayList<OExp>();
	}
	
	@Override
	public OExp cloneExp() {
		OCall call = new OCall();
		call.m_Function = m_Function;
		call.m_ReturnLabel = m_ReturnLabel;
		for (int i = 0; i < m_ArgExps.size(); i++)
			call.m_ArgExps.add(m_ArgExps.get(i).cloneExp());
		return call;
	}

}
