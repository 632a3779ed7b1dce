/*
 * Answers custom messages from a PelmeVik session about which tapes this machine holds. onLoginOK
 * stores the session, and onCustomMessage then reads each request from the stream. It resolves the
 * expression through the runtime's OSolleRenManager and writes the reply through that same
 * session. Quote tapes are keyed by the tradable id alone and computed tapes by
 * "tradable:calculation". So a tape registered by TYPE_SAVE_COMPUTEDTAPE is found by a later
 * TYPE_LOAD_COMPUTEDTAPE for the same pair.
 */
package com.solleren.client;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.client.OPelmeVikClient;
import com.pelmevik.client.OPelmeVikClientSession;
import com.pelmevik.common.IXMLEntity;
import com.solleren.common.OSolleRen;
import com.solleren.common.OSolleRenManager;
import com.solleren.common.OSolleRenRuntime;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Writer;

import static com.pelmevik.solleren.ORemoteSolleRenServiceProvider.*;

/**
 * OSolleRenRuntime passes this class name to the client manager. It answers the tape requests of
 * a PelmeVik machine from this machine's catalog and tapes; an unknown tape is answered with an
 * empty path.
 */
public class OSolleRenClient extends OPelmeVikClient implements IXMLEntity {
	
	/**
	 * Set only by onLoginOK; every reply in onCustomMessage is sent through it, so custom messages
	 * need a prior login.
	 */
	OPelmeVikClientSession m_Session;
	
	@Override
	public void onLoginOK(OPelmeVikClientSession client) {
		m_Session = client;
	}
	
	private static String getPath(String expression) {
		OSolleRenManager manager = OSolleRenRuntime.getInstance().getSolleRenManager();
		// Before the runtime has started, the manager is null and the lookup falls through to the
		// empty path.
		OSolleRen solleren = manager == null ? null : manager.getSolleRen(expression);
		return solleren == null ? "" : solleren.getPath();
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
	public synchronized void onCustomMessage(int msgtype, DataInputStream is) {
		try {
			if (msgtype == TYPE_LIST_EXCHANGES) {
				m_Session.sendBinaryMessage(TYPE_ON_LIST_EXCHANGES, listCatalogExchangeIDs());
			} else if (msgtype == TYPE_LOAD_SOLLEREN) {
				int tradable = is.readInt();
				DataOutputStream os = m_Session.sendCustomMessage(TYPE_ON_LOADED_SOLLEREN);
				os.writeInt(tradable);
				// Example: a request for tradable 42 is looked up as "42", and the reply carries
				// 42 and then the path, or an empty string if no tape is held.
				os.writeUTF(getPath(Integer.toString(tradable)));
				os.flush();
			} else if (msgtype == TYPE_LOAD_COMPUTEDTAPE) {
				int tradable = is.readInt();
				String calculation = is.readUTF();
				DataOutputStream os = m_Session.sendCustomMessage(TYPE_ON_LOADED_COMPUTEDTAPE);
				os.writeInt(tradable);
				os.writeUTF(calculation);
				os.writeUTF(getPath(tradable + ":" + calculation));
				os.flush();
			} else if (msgtype == TYPE_SAVE_COMPUTEDTAPE) {
				// The tape file came before this message, to the path it names.
				int tradable = is.readInt();
				String calculation = is.readUTF();
				String path = is.readUTF();
				OSolleRenRuntime.getInstance().getSolleRenManager().addSolleRen(new OSolleRen(tradable + ":" + calculation, path));
				DataOutputStream os = m_Session.sendCustomMessage(TYPE_ON_SAVED_COMPUTEDTAPE);
				os.writeInt(tradable);
				os.writeUTF(calculation);
				os.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		return null;
	}
	

	
}
