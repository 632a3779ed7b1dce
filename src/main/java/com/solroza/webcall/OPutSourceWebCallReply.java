/*
 * Reply to a put-source web call, carrying a status string.
 */
package com.solroza.webcall;

public class OPutSourceWebCallReply
{
	String m_Status;
}
