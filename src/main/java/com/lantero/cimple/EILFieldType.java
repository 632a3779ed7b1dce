/*
 * Declares an enum with no constants; OILField and OILExp use it as a type.
 */
package com.lantero.cimple;

public enum EILFieldType {
	;
}
