/*
 * Declares a public class whose only member is an empty constructor.
 */
package com.lantero.backend;

public class OOpenCLBackendForNIMBLE
{

	public OOpenCLBackendForNIMBLE()
	{

	}
}
