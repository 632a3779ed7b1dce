/*
 * Holds a source file name, a MIME type and a body slice of a buffer. The buffer is kept by
 * reference; getContent copies out the body_len bytes starting at body_begin.
 */
package com.welrovex.server;

public class OFileRep {
	private String m_SourceFile;
	private String m_MIMEType;
	private byte[] m_Buf;
	private int m_BodyBegin;
	private int m_BodyLength;
	public OFileRep(String srcfile, byte[] buf, int body_begin, int body_len, String mimetype)
	{
		m_SourceFile = srcfile;
		m_Buf = buf;
		m_BodyBegin = body_begin;
		m_BodyLength = body_len;
		m_MIMEType = mimetype;
	}
	public String getSourceFile()
	{
		return m_SourceFile;
	}
	public String getMIMEType()
	{
		return m_MIMEType;
	}
	public byte[] getContent()
	{
		byte[] buf = new byte[m_BodyLength];
		System.arraycopy(m_Buf, m_BodyBegin, buf, 0, m_BodyLength);
		return buf;
	}
	
}
