/*
 * Evaluation of a named function with its argument expressions and a dispatch name, which
 * convertToCall turns into an OCall when the function is moved into a dispatch.
 */
package com.lantero.nimble;

import java.util.ArrayList;

public class OEval extends OExp {

	public String 			m_Function;
	public String 			m_Dispatch;
	public ArrayList<OExp>  m_ArgExps;
	
	public OEval()
	{
		m_ArgExps = new ArrayList<OExp>();
	}
	
	@Override
	public OExp cloneExp() {
		OEval eval = new OEval();
		eval.m_Function = m_Function;
		eval.m_Dispatch = m_Dispatch;
		for (int i = 0, n = m_ArgExps.size(); i < n; i++)
			eval.m_ArgExps.add(m_ArgExps.get(i).cloneExp());
		return eval;
	}
	
	/**
	 * Copies only the name and cloned arguments; m_Dispatch is dropped and m_ReturnLabel stays 0
	 * until the caller sets it.
	 */
	public OCall convertToCall()
	{
		OCall call = new OCall();
		call.m_Function = m_Function;
		for (int i = 0, n = m_ArgExps.size(); i < n; i++)
			call.m_ArgExps.add(m_ArgExps.get(i).cloneExp());
		return call;
	}

}
