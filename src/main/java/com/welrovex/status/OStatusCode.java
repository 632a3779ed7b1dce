/*
 * Numeric codes for POWER statuses, passed to setStatusCode as in OStatusServer.main.
 */
package com.welrovex.status;

public class OStatusCode {

	// Power
	static public int STATUS_POWER_ON = 1001;
	static public int STATUS_POWER_OFF = 1002;
	static public int STATUS_GENERATOR_ON = 1003;
	static public int STATUS_GENERATOR_OFF = 1004;
	
		
}
