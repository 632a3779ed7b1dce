/*
 * Five axis kinds, one for each step of an OFieldExp path.
 */
package com.lantero.nimble;

public enum EAxis {
	AXIS_arg,
	AXIS_var,
	AXIS_reg,
	AXIS_fld,
	AXIS_idx
}
