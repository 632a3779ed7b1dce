/*
 * Base of all expression nodes; subclasses override cloneExp to copy their own fields.
 */
package com.lantero.nimble;

public class OExp {

	public OExp cloneExp() { return new OExp(); }
}
