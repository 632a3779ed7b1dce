/*
 * Get-source web call request: a root folder path and a modified-since string.
 */
package com.solroza.webcall;

public class OGetSourceWebCallRequest
{
	String m_RootFolderPath;
	String m_ModifiedSince;
}
