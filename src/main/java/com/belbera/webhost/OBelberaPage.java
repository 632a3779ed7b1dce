/*
 * Web page for the Belbera deployment: deployment operations go to the base deployment page, a
 * request with no op gets a heading and a link to the status op, and any other op gets an empty
 * reply with status 200.
 */
package com.belbera.webhost;

import com.belbera.deployment.OBelberaDeployment;
import com.welrovex.deployment.IDeployment;
import com.welrovex.deployment.ODeploymentPage;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class OBelberaPage extends ODeploymentPage 
{	
	/**
	 * The id is ignored; every lookup returns the single Belbera deployment.
	 */
	public IDeployment getDeployment (String id) 
	{ 
		return OBelberaDeployment.getInstance ();
	}
	
	protected int outputReply 
		(
			OWebBrowserServiceBroker broker,
			OMessageAddress adr,
			OutputStream reply
		) throws Exception
	{		
		Hashtable args = broker.getRequestArgs ();
		String op = (String) args.get ("op");

		if (isDeploymentOp (op)) return super.outputReply (broker, adr, reply);
		
		OutputStreamWriter writer = new OutputStreamWriter (reply);
		try
		{
			if (op == null)
			{
				writer.write ("<h1>Belbera Page</h1>");
				
				writer.write ("<p><a href='?op=status'>Status</a></p>");
				writer.flush ();
			}
			
			return 200;
		}
		catch (Exception e)
		{
			writer.write ("Exception: " + e.getMessage ());
			return 200;
		}
	}   	
}
