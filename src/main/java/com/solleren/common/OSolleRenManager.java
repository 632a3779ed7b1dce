package com.solleren.common;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.IXMLEntity;

import java.io.Writer;

public class OSolleRenManager implements Runnable, IXMLEntity {
	
	/**
	 * True from construction; shutDown sets it false and nothing here sets it back.
	 */
	boolean m_Live = true;
	
	public OSolleRenManager() {
		
	}
	
	public synchronized boolean isLive() {
		return m_Live;
	}
	
	public void shutDown() {
		m_Live = false;
	}
	
	@Override
	public void run() {
	}
	
	public synchronized void configure(XMLCursor configroot) throws Exception {
		
	}
	
	public synchronized OSolleRen getSolleRen(String expression) {
		
		
		return null;
	}
	
	@Override
	public String getElementTag() throws Exception {
		// Element name used when this manager is read from or written to XML.
		return "OSolleRenManager";
	}

	@Override
	public void load(XMLCursor element) throws Exception {
		
	}

	@Override
	public void save(Writer writer) throws Exception {
		
	}

	@Override
	public IXMLEntity createChild(String tag) throws Exception {
		return null;
	}
	
}
