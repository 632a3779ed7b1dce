/*
 * Answers every request with a 302 redirect whose target comes from the request URI, and logs the
 * Referer header and the target to standard output.
 */
package com.welrovex.webhost;

import com.welrovex.system.OMessageAddress;
import com.welrovex.xdde.OXDDEPage;

import java.io.OutputStream;

public class OResourceRedirect extends OXDDEPage
{
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception
	{
		System.out.println( broker.getRequestHeader("Referer") );

		String url = getRedirectURL(adr.m_URI);
				
		System.out.println("Redirecting to: " + url );
			
		broker.setRedirection(url);
		return 302;
	}
	
	/**
	 * Takes the second-to-last path segment, e.g. "/r/example.com/page" gives "example.com". If
	 * the last segment is "websnapr.jpg", that segment is sent as the url parameter of the
	 * thumbnail service instead. A URI with no slash throws on substring.
	 */
	public static String getRedirectURL(String path) throws Exception
	{
		int last_slash = path.lastIndexOf('/');
		int encode_start = path.lastIndexOf('/', last_slash-1);
		String url = path.substring(encode_start+1, last_slash);
		
		if (path.substring(last_slash+1).equals("websnapr.jpg"))
			return "http://images.websnapr.com/?url=" + url + "&size=m";		
		else
			return url;
	}	
}
