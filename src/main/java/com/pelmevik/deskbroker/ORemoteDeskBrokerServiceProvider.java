/*
 * Connects a remote peer session to ODeskBrokerService as a provider. onConnect keeps the session,
 * which listAccounts and sendAccountMessage need; onLogin registers with the service and
 * onDisconnect unregisters. Incoming text type '2' carries a newline-separated account list for
 * onListAccounts. Type '3' carries an account message for onAccountMessage.
 */
package com.pelmevik.deskbroker;

import com.welrovex.system.StringUtil;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.server.IPelmeVikServiceListener;
import com.pelmevik.server.OPelmeVikServiceSession;

import java.io.DataInputStream;

public class ORemoteDeskBrokerServiceProvider extends ODeskBrokerServiceProvider implements IPelmeVikServiceListener
{
	public ORemoteDeskBrokerServiceProvider()
	{

	}

	@Override
	public void listAccounts() throws Exception
	{
		m_PelmeVikServiceSession.sendCustomMessage(TYPE_LIST_ACCOUNTS);
	}

	@Override
	public void sendAccountMessage(String account, String msg) throws Exception
	{
		// The account comes first, before the first newline: "acct7" and "hi\nthere" give
		// "acct7\nhi\nthere", so the account itself must not contain a newline.
		String textmsg = account+"\n"+msg;
		m_PelmeVikServiceSession.sendTextMessage(TYPE_ACCOUNT_MESSAGE,textmsg);
	}

	@Override
	public void onConnect(OPelmeVikServiceSession session)
	{
		m_PelmeVikServiceSession = session;
	}

	@Override
	public void onLogin(String client_credential)
	{
		m_ClientCredential = client_credential;

		ODeskBrokerService svc = ODeskBrokerService.getInstance();
		svc.registerServiceProvider(this);
	}

	@Override
	public void onBinaryMessage(int type, byte[] binmsg, int begin, int len)
	{
	}

	@Override
	public void onTextMessage(int type, String msg)
	{
		if (type==TYPE_ON_LIST_ACCOUNTS)
		{
			String[] accounts = StringUtil.tokenizeList(msg,'\n');
			ODeskBrokerService svc = ODeskBrokerService.getInstance();
			svc.onListAccounts(this,accounts);
		}
		else if (type==this.TYPE_ON_ACCOUNT_MESSAGE)
		{
			// Splits at the first newline, so "acct7\nhi\nthere" gives account "acct7" and text
			// "hi\nthere". With no newline, indexOf returns -1 and substring throws.
			int delim = msg.indexOf("\n");
			String account = msg.substring(0,delim);
			String text = msg.substring(delim+1);
			ODeskBrokerService svc = ODeskBrokerService.getInstance();
			svc.onAccountMessage(this,account,text);
		}
	}

	@Override
	public void onXMLMessage(int type, XMLCursor message)
	{
	}

	@Override
	public void onStatus(int type, String error)
	{
	}

	@Override
	public void onFile(int type, String filepath)
	{
	}

	@Override
	public void onCustomMessage(int type, DataInputStream is)
	{
	}

	@Override
	public void onDisconnect()
	{
		ODeskBrokerService svc = ODeskBrokerService.getInstance();
		// This also unmaps every account still mapped to this provider.
		svc.unregisterServiceProvider(this);
	}

	OPelmeVikServiceSession m_PelmeVikServiceSession;
	String m_ClientCredential;

	public static final int TYPE_LIST_ACCOUNTS = 'q';

	public static final int TYPE_ACCOUNT_MESSAGE = '1';
	public static final int TYPE_ON_LIST_ACCOUNTS = '2';
	public static final int TYPE_ON_ACCOUNT_MESSAGE = '3';
}
