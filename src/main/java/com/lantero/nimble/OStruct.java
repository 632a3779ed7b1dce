/*
 * Ordered list of named fields, with lookups by name that return the first field that matches.
 */
package com.lantero.nimble;

import java.util.ArrayList;

public class OStruct extends OExp
{
	public ArrayList<OField> m_Fields = new ArrayList<OField>();
	public OExp cloneExp()
	{
		OStruct rv = new OStruct();
		int n = m_Fields.size();
		for(int i=0;i<n;i++)
		{
			OField f = m_Fields.get(i);
			rv.m_Fields.add((OField)f.cloneExp());
		}
		return rv;
	}
	/**
	 * A missing name prints a console message and returns false rather than failing.
	 */
	public boolean isRef(String var)
	{
		int n = m_Fields.size();
		for(int i=0;i<n;i++)
		{
			OField f = m_Fields.get(i);
			if(f.m_Name.equals(var))
				return f.m_RepType == ERepType.REPTYPE_ref;
		}
		System.out.println("Checking for var type isRef when var is not there!");
		return false;
	}
	public int getStoreUnitSize(String var)
	{
		int n = m_Fields.size();
		for(int i=0;i<n;i++)
		{
			OField f = m_Fields.get(i);
			if(f.m_Name.equals(var))
			{
				// Double and long fields take two store units and every other representation takes
				// one: a long field gives 2, a ref field gives 1.
				return 
				  (f.m_RepType == ERepType.REPTYPE_double ||
				   f.m_RepType == ERepType.REPTYPE_long) ?
				   2 :
				   1;
			}
		}
		// A missing name also counts as one unit.
		System.out.println("Checking for var size when var is not there!");
		return 1;
	}
	public OField getField(String name)
	{
		int n = m_Fields.size();
		for(int i=0;i<n;i++)
		{
			OField f = m_Fields.get(i);
			if(f.m_Name.equals(name))
				return f;
		}
		return null;
	}
}
