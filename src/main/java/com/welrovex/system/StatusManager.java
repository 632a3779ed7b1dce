package com.welrovex.system;

////////////////////////////////////////////////////////////////////////////////
// Turns a status code into the project's exception. Never returns normally.
public class StatusManager
////////////////////////////////////////////////////////////////////////////////
{
	public static void throwException(int status) throws Exception
	{
		throwException(status, "Status " + status);
	}

	public static void throwException(int status, String msg) throws Exception
	{
		throw new OException(status, msg);
	}
}
