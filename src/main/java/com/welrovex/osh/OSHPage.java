/*
 * Serves web requests for the hosted apps, picking one action by which request argument is
 * present, checked in the order run, invoke, snapshot, q. run starts an instance and returns an
 * image tag plus a script. The script re-requests that instance's snapshot every 250 ms with a
 * changing ts value so the image is fetched anew. snapshot returns the instance's image as PNG,
 * invoke calls the instance with empty content and writes nothing, and q writes fixed text. Every
 * path returns 200.
 */
package com.welrovex.osh;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class OSHPage extends OPage
{


	protected int outputReply(OWebBrowserServiceBroker broker,
		OMessageAddress adr,
		OutputStream reply) throws Exception
	{
		
		OSHManager manager = OSHManager.getInstance();
		
		Hashtable rqargs = broker.getRequestArgs();
	
		String run = (String) rqargs.get("run");
		String invoke = (String) rqargs.get("invoke");
		String snapshot = (String) rqargs.get("snapshot");
		String q = (String) rqargs.get("q");
		
		if (run!=null)
		{
			
			String args = (String) rqargs.get("args");
			String[] appargs;
			// Without args the app gets the single argument "webapp"; otherwise args is split on
			// commas, so "a,b" gives two arguments.
			if (args==null)
			{
				appargs = new String[1];
				appargs[0] = "webapp";
			}
			else appargs = args.split(",");
			
			OSHWebAppInstance instance = manager.newInstance(run,appargs);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(bos);
			writer.write("<img id='view' src='/~0.0.0/webhost/com.welrovex.osh.OSHPage?snapshot=" + instance.m_InstanceID + "&ts=0"+"'/>");
			writer.write("<script>function reloadImage(){var now=new Date();var view=document.getElementById('view');view.src='/~0.0.0/webhost/com.welrovex.osh.OSHPage?snapshot=" + instance.m_InstanceID + "&ts='+now;setTimeout('reloadImage()',250);}setTimeout('reloadImage()',250);</script>");
			writer.flush();
			reply.write(bos.toByteArray());

			
		}
		else if (invoke!=null)
		{
			
			manager.callInstance(Long.parseLong(invoke),new byte[0]);
			
		}
		else if (snapshot!=null)
		{
			
			byte[] val = manager.viewInstance(Long.parseLong(snapshot),new byte[0]);
			broker.setReplyHeader("Content-Type","image/png");
			reply.write(val);
			reply.flush();
			
		}
		else if (q!=null)
		{
				
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(bos);
			writer.write("Hello World");
			writer.flush();
			reply.write(bos.toByteArray());
			reply.flush();
			
		}
		
		return 200;
		
	}
	
}
