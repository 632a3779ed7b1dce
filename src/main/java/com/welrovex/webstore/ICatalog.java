/*
 * Read view of a catalog: name, timestamp and its folder items.
 */
package com.welrovex.webstore;

public interface ICatalog 
{
	String getName();
	long getLastModified();
	IItem[] listFolders(String[] partition);
}
