/*
 * Stack temporary named by a string such as t1; cloneTemp returns a new object with the same type
 * and name.
 */
package com.lantero.cimple;

public class OILTemp extends OILExp 
{
	public String				m_ID;


	public OILTemp(EILTempType temptype,String id)
	{	
		m_TempType = temptype;
		m_ID = id;
	}

	public OILTemp cloneTemp()
	{
		OILTemp temp = new OILTemp(m_TempType, m_ID);
		
		return temp;
	}
}
