/*
 * Log levels that an OStatus can carry in its m_LogLevel field.
 */
package com.welrovex.status;

public enum ELogLevel {

	FATAL,
	CRITICAL,
	WARNING,
	INFO,
	DEBUG
	
}
