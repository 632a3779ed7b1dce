/*
 * Root expression of a program: a struct of fields plus lists of classes, top-level functions and
 * dispatches, with each dispatch holding its own functions. The lookup and list methods scan these
 * lists in order, and top-level functions are searched before dispatch functions.
 */
package com.lantero.nimble;

import java.util.ArrayList;

public class OProgram extends OExp
{
	public OStruct m_Struct;
	public ArrayList<OClass> m_Classes = new ArrayList<OClass>();
	public ArrayList<OFunction> m_Functions = new ArrayList<OFunction>();
	public ArrayList<ODispatch> m_Dispatches = new ArrayList<ODispatch>();
	/**
	 * Deep-clones the struct, functions and dispatches, but the new program shares the same OClass
	 * objects; m_Struct must be non-null.
	 */
	public OExp cloneExp()
	{
		OProgram rv = new OProgram();
		rv.m_Struct = (OStruct)m_Struct.cloneExp();
		rv.m_Classes.addAll(m_Classes);
		int n = m_Functions.size();
		for(int i=0;i<n;i++)
		{
			OFunction f = m_Functions.get(i);
			rv.m_Functions.add((OFunction)f.cloneExp());
		}
		n = m_Dispatches.size();
		for(int i=0;i<n;i++)
		{
			ODispatch d = m_Dispatches.get(i);
			rv.m_Dispatches.add((ODispatch)d.cloneExp());
		}
		
		return rv;
	}
	/**
	 * The first match wins, so a top-level function shadows any dispatch function with the same
	 * name; returns null when nothing matches.
	 */
	public OFunction getFunction(String fname)
	{
		int n = m_Functions.size();
		for(int i=0;i<n;i++)
		{
			OFunction f = m_Functions.get(i);
			if(f.m_Name.equals(fname))
				return f;
		}
		n = m_Dispatches.size();
		for(int i=0;i<n;i++)
		{
			ODispatch d = m_Dispatches.get(i);
			OFunction f = d.getFunction(fname);
			if(f!=null)
				return f;
		}
		return null;
	}
	public OClass getClass(String cname)
	{
		int n = m_Classes.size();
		for(int i=0;i<n;i++)
		{
			OClass c = m_Classes.get(i);
			if(c.m_Name.equals(cname))
				return c;
		}
		return null;
	}
	
	public ODispatch getDispatch(String dname)
	{
		int n = m_Dispatches.size();
		for(int i=0;i<n;i++)
		{
			ODispatch d = m_Dispatches.get(i);
			if(d.m_Name.equals(dname))
				return d;
		}
		return null;
	}
	
	/**
	 * Names come from the top-level functions first, then from each dispatch in order, and
	 * duplicates are kept.
	 */
	public String[] listFunctionNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		int n = m_Functions.size();
		for(int i=0;i<n;i++)
		{
			OFunction f = m_Functions.get(i);
			names.add(f.m_Name);
		}
		n = m_Dispatches.size();
		for(int i=0;i<n;i++)
		{
			ODispatch d = m_Dispatches.get(i);
			int m = d.m_Functions.size();
			for(int j = 0;j<m;j++)
			{
				OFunction f = d.m_Functions.get(j);
				names.add(f.m_Name);
			}
		}
		String array[] = new String[names.size()];
		names.toArray(array);
		return array;
	}
	
	public String[] listClassNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		int n = m_Classes.size();
		for(int i=0;i<n;i++)
		{
			OClass c = m_Classes.get(i);
			names.add(c.m_Name);
		}
		String array[] = new String[names.size()];
		return names.toArray(array);
	}
	
	public String[] listDispatchNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		int n = m_Dispatches.size();
		for(int i=0;i<n;i++)
		{
			ODispatch d = m_Dispatches.get(i);
			names.add(d.m_Name);
		}
		String array[] = new String[names.size()];
		names.toArray(array);
		return array;
	}	

	/**
	 * Membership is by identity, so only the exact objects in m_Functions pass: a function found
	 * inside a dispatch, or a clone made by cloneExp, returns false even with the same name.
	 */
	public boolean isEvaluable(OFunction f)
	{
		// Blocking, recursive or external functions are rejected before the list is searched.
		if(f.m_Blocking || f.m_Recursive)
			return false;
		if(f.m_External != EExternal.EXTERNAL_not)
			return false;
		int n = m_Functions.size();
		for(int i=0;i<n;i++)
		{
			if(m_Functions.get(i) == f)
				return true;
		}
		return false;
	}
}
