/*
 * Representation types for fields, literals and function return values.
 */
package com.lantero.nimble;

public enum ERepType {
	REPTYPE_int,
	REPTYPE_float,
	REPTYPE_long,
	REPTYPE_double,
	REPTYPE_ref,
	REPTYPE_weakref,
	REPTYPE_void
}
