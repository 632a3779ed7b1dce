/*
 * Read view of a folder: name, timestamp and its document items.
 */
package com.welrovex.webstore;

public interface IFolder 
{
	String getName();
	long getLastModified();
	IItem[] listDocuments(String[] partition);	
}
