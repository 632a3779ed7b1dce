/*
 * Reply to a get-source web call, carrying the source diff bytes.
 */
package com.solroza.webcall;

public class OGetSourceWebCallReply
{
	byte[] m_SourceDiff;
}
