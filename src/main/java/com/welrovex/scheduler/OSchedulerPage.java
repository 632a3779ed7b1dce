/*
 * Handles web requests that add or remove scheduler entries. outputReply reads the "op" argument
 * and dispatches to doSchedule or doUnschedule, each of which works on the OScheduler singleton.
 * Any other op gets an HTML error page and status 400; the two known ops return 200.
 */
package com.welrovex.scheduler;

import com.welrovex.xml.XMLWriter;

import com.welrovex.server.OScheduledTask;
import com.welrovex.server.OScheduler;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;

////////////////////////////////////////////////////////////////////////////////
public class OSchedulerPage extends OPage
////////////////////////////////////////////////////////////////////////////////
{
	public static final String OP = "op";			
	
	public static final String UNKNOWN = "unknown";
	public static final String SCHEDULE = "schedule";
	public static final String UNSCHEDULE = "unschedule";

	protected int outputReply
	(
		OWebBrowserServiceBroker broker,
		OMessageAddress adr,
		OutputStream reply
	)
	throws Exception	
	{			
		Hashtable args = broker.getRequestArgs();
		
		String op = (String) args.get(OP);
		
		// A missing op becomes "unknown", which matches neither branch and so takes the 400 path.
		if(op == null) op = UNKNOWN;
		
		if(op.equals(SCHEDULE))
		{
			doSchedule(args, reply);
		}		
		else if(op.equals(UNSCHEDULE))
		{
			doUnschedule(args, reply);
		}
		else
		{
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write("<body>");
			// The op value is escaped before it is echoed, because it comes straight from the
			// request.
			writer.write("Undefined operation: " + OP + " = " + XMLWriter.convertStringToXMLText(op) + ".<br><br>");				
			writer.write("</body>");
			writer.flush();
			return 400;
		}
		
		return 200;
	}
	
	/**
	 * Expects the url, start, expire and period arguments. Long.parseLong throws
	 * NumberFormatException if any number is missing or not numeric, so no task is added.
	 */
	private void doSchedule(Hashtable args, OutputStream reply) throws Exception
	{
		String url = (String) args.get("url");
		String szstart = (String) args.get("start");
		String szexpire = (String) args.get("expire");
		String szperiod = (String) args.get("period");
		
		long start = Long.parseLong(szstart);		
		long period = Long.parseLong(szperiod);
		long expire = Long.parseLong(szexpire);
				
		OScheduledTask task = new OScheduledTask();
		
		// The task type runs OScheduledURLOpener every period minutes between the begin and expire
		// times.
		task.setClassName("com.welrovex.scheduler.OScheduledURLOpener");
		task.setType("EVERY_X_MINUTE");
		task.setPeriodInMinutes(period);
		task.setBeginTime(start);
		task.setExpireTime(expire);
				
		// The URL is the only parameter, and OScheduledURLOpener.startTask reads its URL from the
		// first entry.
		ArrayList params = new ArrayList();
		params.add(url);
		task.setParams(params);		
		
		String taskid = OScheduler.getInstance().addTask(task);
		
		// The reply body is just the new task id, which a client needs later as the "id" argument
		// of unschedule.
		reply.write(taskid.getBytes());
		reply.flush();
	}
	
	/**
	 * Writes no body, so the caller gets status 200 with an empty reply.
	 */
	private void doUnschedule(Hashtable args, OutputStream reply) throws Exception
	{
		String id = (String) args.get("id");
		OScheduler.getInstance().removeTask(id);
	}
	
}
