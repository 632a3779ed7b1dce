/*
 * Wraps a single NameTable that maps names to int IDs for one namespace, and makes every public
 * method synchronized so one instance can be shared through XMLNameSpaceManager. load and save do
 * nothing, so the table exists only in memory.
 */
package com.welrovex.xml;

import com.welrovex.system.CharBuffer;
import com.welrovex.system.NameTable;

public class XMLNameSpace {
	
	NameTable m_NameTable;
	
	public XMLNameSpace() {
		m_NameTable = new NameTable();
	}
	
	/**
	 * XMLNameSpaceManager calls this with 16385 on the default namespace, after that namespace's
	 * initializer has run.
	 */
	public synchronized void setFirstCustomID(int id) {
		m_NameTable.setFirstCustomID(id);
	}
	
	public synchronized int addName(String name, int entry_id) throws Exception {
		return m_NameTable.addName(name, entry_id);
	}

	public synchronized int addName(CharBuffer name_buffer, int name_begin, int name_len) throws Exception {
		return m_NameTable.addName(name_buffer, name_begin, name_len);
	}
	
	public synchronized int addNameANY(Object name_buffer, int name_begin, int name_len) throws Exception {
		return m_NameTable.addNameANY(name_buffer, name_begin, name_len);
	}
	
	public synchronized int addNameANY(Object name_buffer, int name_begin, int name_len, int entry_id) throws Exception {
		return m_NameTable.addNameANY(name_buffer, name_begin, name_len, entry_id);
	}
	
	public synchronized String getName(int id) {
		return m_NameTable.getName(id);
	}
	
	public synchronized int addName(String name) throws Exception {
		return m_NameTable.addName(name);
	}
	
	/**
	 * Returns at once; no names are read or written.
	 */
	public synchronized void load() {
		return;
	}

	public synchronized void save() {
		return;
	}

}
