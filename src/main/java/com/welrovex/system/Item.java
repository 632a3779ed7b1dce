/*
 * Base item whose name and class-name getters both return null.
 */
package com.welrovex.system;

public class Item
{
	public String getName() throws Exception { return null; }
	public String getClassname() throws Exception { return null; }
}
