package com.welrovex.system;

/**
 * A simple lookup map from keys to int values.
 */
public interface IStringMap 
{
	/**
	 * Values are plain ints, so a missing key cannot be signalled by null.
	 */
	public int lookup(Object key) throws Exception;
	public void put(Object key,int value) throws Exception;
	public void remove(Object key) throws Exception;

	public void quickPut(Object key,int value) throws Exception;
}
