package com.pelmevik.server;

import com.welrovex.xml.XMLCursor;

import java.io.DataInputStream;

/**
*	Methods start with 'on' are callback methods, where the caller should assume that the callback method is being executed in an independent thread, and will therefore return ASAP.
*

*/

public interface IPelmeVikServiceListener
{
	/**
	 * Called with the session before the client is told the login succeeded; onLogin follows.
	 */
	public void onConnect(OPelmeVikServiceSession session);
	public void onLogin(String client_credential);
	/**
	 * binmsg is a shared buffer that the next binary message overwrites; copy any bytes kept past
	 * this call.
	 */
	public void onBinaryMessage(int type,byte[] binmsg,int offset,int length);
	public void onTextMessage(int type,String msg);
	public void onXMLMessage(int type,XMLCursor root);
	public void onFile(int type,String filepath);
	public void onStatus(int type,String msg);
	/**
	 * Must read exactly the message payload from in.
	 */
	public void onCustomMessage(int type,DataInputStream in);
	public void onDisconnect();
}
