/*
 * Checked exception type with no message or cause of its own.
 */
package com.brabelia.common;

public class OQABenchException extends Exception {

	public OQABenchException() {

	}
	
}
