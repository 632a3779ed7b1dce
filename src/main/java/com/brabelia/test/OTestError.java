package com.brabelia.test;

/**
 * One error found by a test: its kind, a description and when it was found (ms since the epoch).
 */
public class OTestError {

	ETestError m_TestError;
	String m_Description;
	long m_Timestamp;

	public void setTestError(ETestError error) {
		m_TestError = error;
	}

	public void setDescription(String description) {
		m_Description = description;
	}

	public void setTimestamp(long timestamp) {
		m_Timestamp = timestamp;
	}

}
