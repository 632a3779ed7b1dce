/*
 * A status value with three constants and no fields or methods.
 */
package com.welrovex.system;

public enum EStatus {
	OK,
	FAILED,
	WAIT
}
