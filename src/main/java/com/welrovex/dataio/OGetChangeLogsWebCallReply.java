package com.welrovex.dataio;

/**
 * Reply carrying the merged changes XML built by OGetChangeLogsWebCallAgent.
 */
public class OGetChangeLogsWebCallReply
	{
	/**
	 * All changes consolidated in one XML document.
	 */
	String m_ChangesXML;
	}
