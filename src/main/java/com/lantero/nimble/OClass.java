package com.lantero.nimble;

/**
 * This class represents the structure of a class.
 */
public class OClass {

	public String   m_Name;
	public OStruct	m_Struct;
	
}
