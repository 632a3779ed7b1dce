/*
 * Plain data record for one member of a remote object: how it is called, by one of the FUNC_
 * codes, its name, member id, return type and argument descriptions.
 */
package com.welrovex.client;

public class OFunctionInfo
{
	public final static byte FUNC_INVOKE = 1;
	public final static byte FUNC_PROPERTYGET = 2;
	public final static byte FUNC_PROPERTYPUT = 3;
	public final static byte FUNC_PROPERTYPUTREF = 4;

	public byte m_InvokeKind;
	public OProperty m_ReturnType;
	public String m_Name;
	public int m_MemberID;
	public int m_ArgCount;
	public int m_OptionalArgCount;
	public OProperty m_Args[];
}
