/*
 * One enum variable: its name and its value as read from the host.
 */
package com.welrovex.client;

public class OVariableInfo {
	public String m_Name;
	public OProperty m_Value;
}
