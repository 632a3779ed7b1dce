/*
 * Nine storage kinds, each pairing stack, register or heap with a value form.
 */
package com.lantero.nimble;

public enum EStoreType {

	STORE_stack_ref,
	STORE_stack_uint,
	STORE_stack_ulong,
	STORE_register_ref,
	STORE_register_uint,
	STORE_register_ulong,
	STORE_heap_ref,
	STORE_heap_uint,
	STORE_heap_ulong
}
