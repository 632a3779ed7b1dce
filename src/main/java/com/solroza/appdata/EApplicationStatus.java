/*
 * Names four progress states that ISameDataApplicationStatus.onStatus receives.
 */
package com.solroza.appdata;

public enum EApplicationStatus {
	
	NOT_STARTED,
	IN_PROGRESS,
	COMPLETED,
	FAILED
	
}
