/*
 * Field with name, representation type, dimension, class name and storage kind; cloning copies all
 * five.
 */
package com.lantero.nimble;

public class OField extends OExp {

	public String 	 m_Name;
	public ERepType  m_RepType;
	public int		 m_Dim;
	public String	 m_Class;
	public EStoreType m_StoreType;
	
	@Override
	public OExp cloneExp() {
		OField field = new OField();
		field.m_Name = m_Name;
		field.m_RepType = m_RepType;
		field.m_Dim = m_Dim;
		field.m_Class = m_Class;
		field.m_StoreType = m_StoreType;
		return field;
	}
}
