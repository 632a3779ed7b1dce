/*
 * External kinds; isBlocking treats only EXTERNAL_service as blocking.
 */
package com.lantero.nimble;

public enum EExternal {
	EXTERNAL_not,
	EXTERNAL_service,
	EXTERNAL_native
}
