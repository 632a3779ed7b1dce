/*
 * Callbacks that a client session delivers to: one pair for the login outcome, one method for each
 * form a message body can take (binary slice, text, parsed XML, file path, custom stream), plus
 * status notices and disconnection.
 */
package com.pelmevik.client;

import com.welrovex.xml.XMLCursor;

import java.io.DataInputStream;

public interface IPelmeVikClientListener {
	
	public abstract void onLoginOK(OPelmeVikClientSession client_session);

	public abstract void onLoginFailed();

	public abstract void onBinaryMessage(final int type, final byte[] buffer,
			final int offset, final int size);

	public abstract void onTextMessage(final int type, final String message);

	public abstract void onXMLMessage(final int type, final XMLCursor xml);

	public abstract void onFile(final int type, final String filepath);

	public abstract void onCustomMessage(final int type,
			final DataInputStream datain);

	public abstract void onStatus(final int type, final String message);

	public abstract void onDisconnect();

}
