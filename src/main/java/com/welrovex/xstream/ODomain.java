package com.welrovex.xstream;

/**
 * Public-field holder. XStreamManager's com.welrovex.** wildcard permits this type.
 */
public class ODomain 
{
	public String Name;
}
