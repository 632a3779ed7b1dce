/*
 * Put-source web call request: a root folder path and the source diff bytes.
 */
package com.solroza.webcall;

public class OPutSourceWebCallRequest
{
	String m_RootFolderPath;
	byte[] m_SourceDiff;
}
