/*
 * Serves shell operations through the web host. outputReply reads the op request argument, finds a
 * public no-argument method of that name, and invokes it by reflection. A String result is written
 * as the reply body; void operations send none. The broker, address and reply stream are held in
 * fields only during the call, so operations such as reload can reach the request.
 */
package com.welrovex.portalxp;

import com.welrovex.system.OMessageAddress;
import com.welrovex.system.StringUtil;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class OShell extends OPage 
{
	OWebBrowserServiceBroker m_Broker;
	OMessageAddress m_Address; 
	OutputStream m_Reply;
	int m_ReturnCode; 
	Hashtable m_Args;
	
	/**
	 * Returns 500 when op is missing, when no matching method exists, when the method is not
	 * declared by OShell or a subclass, or when the call throws; otherwise it returns 200. For
	 * example, op=ping replies with the body OK.
	 */
	protected int outputReply(OWebBrowserServiceBroker broker,OMessageAddress adr,OutputStream reply) throws Exception
	{
		m_Args = broker.getRequestArgs();
		String path = adr.m_Path;		

		String op = (String) m_Args.get("op");
		if (op == null) { return 500; } 
		
		m_Broker = broker;
		m_Address = adr;
		m_Reply = reply;
		m_ReturnCode = 200;
		try
		{
			// getMethod also finds public methods inherited from OPage and Object, so the
			// declaring-class check is what limits calls to shell operations.
			Method call = this.getClass().getMethod(op);
			// Only shell operations may be invoked, not inherited methods
			if (!OShell.class.isAssignableFrom(call.getDeclaringClass()))
			{ throw new NoSuchMethodException(op); }
			Object ret = call.invoke(this);
			if (ret instanceof String)
			{
				OutputStreamWriter writer = new OutputStreamWriter(reply);
				writer.write((String) ret);
				writer.flush();
			}
		}
		catch(Exception exception) { exception.printStackTrace(); m_ReturnCode = 500; }
		m_Broker = null;
		m_Address = null;
		m_Reply = null;
		return m_ReturnCode;
	}	

	public String ping() throws Exception
	{
		System.out.println("OShell.ping()");	
		return "OK";
	}

	public String getPortalPhase() throws Exception
	{
		return String.valueOf(OPortalXP.getInstance().getPortalPhase());
	}

	public String listInstalledApplications() throws Exception
	{
		String[] apps = OPortalXP.getInstance().getApplicationManager().getInstalledApplications();
		if (apps.length == 0) { return "No apps installed."; }
		else { return StringUtil.createList(apps,','); }
	}


	public void shutdown() throws Exception
	{
		OPortalXP.getInstance().shutDown();
	}

	public void unregister() throws Exception
	{
		OPortalXP.getInstance().unRegisterPortal();
	}

	public void restart() throws Exception
	{
		OPortalXP.getInstance().restart();
	}


	public void reload() throws Exception
	{
		// The app value comes from the request arguments saved by outputReply, and it is null when
		// the request carried none.
		String app = (String) m_Args.get("app");
		OPortalXP.getInstance().reloadApplication(app);
	}
}
