package com.welrovex.dataio;

/**
 * Holds the attributes of one header To element under the same names; m_Version is 0 unless set.
 */
public class OMailRecipient
{
	public String m_Email;
	public String m_Name;
	public String m_Field0;
	public String m_Field1;
	public String m_Field2;
	public String m_Field3;
	public int m_Version;   // index of the mail body version this recipient receives
}
