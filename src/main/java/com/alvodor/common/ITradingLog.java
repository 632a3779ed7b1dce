/*
 * Writes one log message tagged with a time string.
 */
package com.alvodor.common;

public interface ITradingLog 
{
	public void writeMessage (String time, String message);
}
