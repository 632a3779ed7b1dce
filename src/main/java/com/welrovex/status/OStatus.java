/*
 * Abstract holder for one status event: post time, type, code, log level, application id and
 * description, all exposed as plain getters and setters. OStatusServer turns instances to XML with
 * XStreamManager and reads them back by casting the result to OStatus.
 */
package com.welrovex.status;

public abstract class OStatus {

	// Timestamp when the status was posted
	private String m_PostTime;
	
	// Type of status
	private EStatusType m_StatusType;
	
	// Status code for the status type
	private int m_StatusCode;
	
	// Log level
	private ELogLevel m_LogLevel;
	
	private String m_ApplicationID;
	
	// General description of the status
	private String m_Description;
	
	/**
	 * Leaves every field unset; the status type must be set before OStatusServer.writeStatus,
	 * which uses it to name the document.
	 */
	public OStatus() {
		
	}
	
	public String getPostTime() {
		return m_PostTime;
	}

	public void setPostTime(String posttime) {
		m_PostTime = posttime;
	}

	public EStatusType getStatusType() {
		return m_StatusType;
	}

	public void setStatusType(EStatusType statustype) {
		m_StatusType = statustype;
	}

	public int getStatusCode() {
		return m_StatusCode;
	}

	public void setStatusCode(int statuscode) {
		m_StatusCode = statuscode;
	}

	public ELogLevel getLogLevel() {
		return m_LogLevel;
	}

	public void setLogLevel(ELogLevel loglevel) {
		m_LogLevel = loglevel;
	}

	public String getApplicationID() {
		return m_ApplicationID;
	}

	public void setApplicationID(String appid) {
		m_ApplicationID = appid;
	}

	public String getDescription() {
		return m_Description;
	}

	public void setDescription(String description) {
		m_Description = description;
	}

}
