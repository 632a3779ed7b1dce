/*
 * Codes for check outcomes: the warning uses 1, and the three error codes are 11 to 13.
 */
package com.welrovex.procedure;

public class OCheckStatus {

	public static final int WARNING_MODIFYING_LOCKED_FILE = 1;
	public static final int ERROR_MODIFICATION_CONFLICT = 11;
	public static final int ERROR_INVALID_LAST_MODIFIED = 12;
	public static final int ERROR_CREATION_CONFLICT = 13;

	public void setWarning(int type) {
	}
	public void setError(int type) {
	}
}
