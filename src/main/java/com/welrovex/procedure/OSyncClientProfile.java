package com.welrovex.procedure;

public class OSyncClientProfile
{
	// factory of sync client profiles; returns null if no profile is available
	public static OSyncClientProfile newInstance(String syncclient)
	{
		// Returns null for every name, so callers must handle null.
		return null;
	}
}
