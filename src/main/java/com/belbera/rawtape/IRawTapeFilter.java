/*
 * Interface for setting a filter expression and filtering tick byte buffers.
 */
package com.belbera.rawtape;

/**
 * Callers pass a byte count as n_ticks and take the result as the filtered byte count.
 */
public interface IRawTapeFilter {
	void setFilter(String filter_expr);
	int filterTicks(byte[] input_ticks, int n_ticks, byte[] filtered_ticks);
}
