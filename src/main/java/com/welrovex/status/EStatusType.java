/*
 * Categories of status; the ordinal prefixes each document name written by OStatusServer.
 */
package com.welrovex.status;

public enum EStatusType {

	SYSTEM,
	POWER,
	BUILD,
	DEPLOYMENT,
	TEST,
	HARDWARE,
	BACKUP,
	DATACOLLECTION,
	APPLICATION
	
}
