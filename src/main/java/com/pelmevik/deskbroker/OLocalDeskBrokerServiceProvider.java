package com.pelmevik.deskbroker;

/**
 * Empty bodies. The comment in each one names the ODeskBrokerService callback it must lead to.
 */
public class OLocalDeskBrokerServiceProvider
{
	public void listAccounts() throws Exception
	{
//Please remember to call onListAccounts()
	}

	public void sendAccountMessage(String account,String msg) throws Exception
	{
// Please call ODeskBrokerService.onAccountMessage() to pass to desktop clients
	}
}
