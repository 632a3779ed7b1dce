/*
 * Function with its return signature, struct, virtuals, arguments and body expressions in order.
 * The call transformer reads the body to find calls to blocking functions and sets m_Blocking and
 * m_Recursive, and cloneExp deep-copies each list so a dispatch holds its own copy.
 */
package com.lantero.nimble;

import java.util.ArrayList;

public class OFunction extends OExp {

	public String 		m_Name;
	public ERepType		m_ReturnRepType;
	public int			m_ReturnDim; // 0 = scalar, 1 = array, etc.
	public String		m_ReturnClass; // if ReturnRepType==ref
	public boolean		m_Throws;
	public EExternal	m_External;
	public OStruct		m_Struct;
	public ArrayList<OVirtual> m_Virtuals;
	public ArrayList<OArg> m_Args;
	public ArrayList<OExp> m_Exps;
	public boolean		m_Blocking;
	public boolean		m_Recursive;
	
	public OFunction()
	{
		m_Virtuals = new ArrayList<OVirtual>();
		m_Args = new ArrayList<OArg>();
		m_Exps = new ArrayList<OExp>();
	}
	
	public OExp cloneExp() {
		OFunction function = new OFunction();
		function.m_Name = m_Name;
		function.m_ReturnRepType = m_ReturnRepType;
		function.m_ReturnDim = m_ReturnDim;
		function.m_ReturnClass = m_ReturnClass;
		function.m_Throws = m_Throws;
		function.m_External = m_External;
		function.m_Blocking = m_Blocking;
		function.m_Recursive = m_Recursive;
		// m_Struct must not be null, because its cloneExp is called directly.
		function.m_Struct = (OStruct) m_Struct.cloneExp();
		int n = m_Virtuals.size();
		for (int i = 0; i < n; i++)
			function.m_Virtuals.add((OVirtual) m_Virtuals.get(i).cloneExp());
		n = m_Args.size();
		for (int i = 0; i < n; i++)
			function.m_Args.add((OArg) m_Args.get(i).cloneExp());
		n = m_Exps.size();
		for (int i = 0; i < n; i++)
			function.m_Exps.add(m_Exps.get(i).cloneExp());
		return function;
	}
	
	/**
	 * Looks only one level deep: an OEval or OCall naming a service returns true. A callee that is
	 * merely marked m_Blocking does not count, because isBlocking checks only m_External.
	 */
	public boolean callsBlockingFunction(OProgram program)
	{
		for (int i = 0, n = m_Exps.size(); i < n; i++)
		{
			OExp exp = m_Exps.get(i).cloneExp();
			if (exp instanceof OEval)
			{
				String funcname = ((OEval) exp).m_Function;
				OFunction function = program.getFunction(funcname);
				if (function.isBlocking())
					return true;
			}
			else if (exp instanceof OCall)
			{
				String funcname = ((OCall) exp).m_Function;
				OFunction function = program.getFunction(funcname);
				if (function.isBlocking())
					return true;
			}
		}
		return false;
	}

	public boolean isBlocking()
	{
		return m_External == EExternal.EXTERNAL_service;
	}
	
	/**
	 * Returns the largest OLabel ID in the body, or 0 when there are none; labels 3, 7 and 5 give
	 * 7, so new labels can start at 8.
	 */
	public int getMaxLabelID()
	{
		int maxlabelid = 0;
		for (int i = 0, n = m_Exps.size(); i < n; i++)
		{
			OExp exp = m_Exps.get(i);
			if (exp instanceof OLabel)
			{
				OLabel label = (OLabel) exp;
				if (label.m_ID > maxlabelid)
				{
					maxlabelid = label.m_ID;
				}
			}
		}
		return maxlabelid;
	}
}
