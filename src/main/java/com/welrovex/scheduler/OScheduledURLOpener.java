/*
 * Runs a one-shot scheduled job that fetches a URL and prints the response body as text. The
 * completion flag starts false, and either a finished fetch or stopTask sets it true, which makes
 * isRunning report false.
 */
package com.welrovex.scheduler;

import com.welrovex.client.OTypeCoder;
import com.welrovex.server.IScheduledTask;
import com.welrovex.webhost.OURLOpener;

import java.net.URL;

////////////////////////////////////////////////////////////////////////////////
public class OScheduledURLOpener implements IScheduledTask
////////////////////////////////////////////////////////////////////////////////
{
	boolean m_Completed;

	public OScheduledURLOpener()
	{
		m_Completed = false;
	}

	public boolean isRunning()
	{
		return !m_Completed;
	}

	/**
	 * params[0] must hold the URL. If the fetch throws, setCompleted is never reached, so
	 * isRunning keeps returning true.
	 */
	public void startTask(String[] params) throws Exception
	{
		String szurl = params[0];
		URL url = new URL(szurl);
		byte[] content = OURLOpener.openURL(this, url);
		System.out.println(OTypeCoder.toString(content));
		setCompleted(true);
	}

	public void stopTask()
	{
		setCompleted(true);
	}

	synchronized public void setCompleted(boolean completed)
	{
		m_Completed = completed;
	}
}
