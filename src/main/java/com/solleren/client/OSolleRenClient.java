package com.solleren.client;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.client.OPelmeVikClient;
import com.pelmevik.client.OPelmeVikClientSession;
import com.pelmevik.common.IXMLEntity;

import java.io.DataInputStream;
import java.io.Writer;

public class OSolleRenClient extends OPelmeVikClient implements IXMLEntity {
	
	@Override
	public void onLoginOK(OPelmeVikClientSession client) {
	}
	
	@Override
	public void onLoginFailed() {
	}

	@Override
	public void onBinaryMessage(int type, byte[] binmsg, int begin, int len) {
	}

	@Override
	public void onTextMessage(int type, String msg) {
	}

	@Override
	public void onXMLMessage(int type, XMLCursor message) {
		
	}
	
	@Override
	public void onCustomMessage(int msgtype, DataInputStream is) {
		
	}
	
	@Override
	public void onFile(int type, String path) {
		
	}

	@Override
	public void onStatus(int typeofstatus, String msg) {
	}

	@Override
	public void onDisconnect() {
		
	}

	@Override
	public String getElementTag() throws Exception {
		// Element name used when this client is read from or written to XML.
		return "OSolleRenClient";
	}
	
	@Override
	public void load(XMLCursor cursor) throws Exception {
		
	}
	
	@Override
	public void save(Writer writer) throws Exception {
		
	}
	
	@Override
	public IXMLEntity createChild(String tag) throws Exception {
		// Returns null for every tag, so no child entity is created.
		return null;
	}
	

	
}
