/*
 * Receives quote ticks, each encoded as a single long value.
 */
package com.alvodor.common;

public interface IQuoteTickListener 
{
	public void onQuoteTick (long tick);
}
