/*
 * Expression node with no fields; cloning just creates a new ORethrow.
 */
package com.lantero.nimble;

public class ORethrow extends OExp
{
	public OExp cloneExp()
	{
		return new ORethrow();
	}
}
