/*
 * Pairs an entry name with a last-modified time held as a long.
 */
package com.welrovex.sync;

public class OIndexEntry {

	String m_Name;
	long m_LastModified;
	
	OIndexEntry(String name, long last_modified) {
		m_Name = name;
		m_LastModified = last_modified;
	}
}
