package com.welrovex.dataio;

/**
 * Request listing the change log schemas and their sources to fetch.
 */
public class OGetChangeLogsWebCallRequest
	{
	/**
	 * Stringified XML listing ChangeLogSchema elements, each with a Source URL and a schema child element.
	 */
	String m_ChangeLogSchemas;
	}
