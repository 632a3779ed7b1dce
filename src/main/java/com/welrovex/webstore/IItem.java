/*
 * One stored entry exposing name, raw byte value, timestamp and keywords.
 */
package com.welrovex.webstore;

public interface IItem {

	String getName();
	byte[] getValue();
	long getLastModified();
	String[] getKeywords();	

}
