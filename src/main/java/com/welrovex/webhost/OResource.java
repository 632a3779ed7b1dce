/*
 * Serves files under the resource root over HTTP and picks the status from what resolve returns:
 * 304 for conditional requests that look unchanged, 302 when resolve returns the page itself, 404
 * for null, otherwise 200 with the content. outputReply resolves the path first, then checks
 * If-Modified-Since through notModified, then sends a String as a content resource path or writes
 * a byte array directly. getRedirectionURL rewrites a resource path's parent folder through a
 * static map, which is loaded once from an XML resource and cached.
 */
package com.welrovex.webhost;

import com.welrovex.system.OMessageAddress;
import com.welrovex.system.ResourceManager;
import com.welrovex.system.StringUtil;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class OResource extends OPage
{
	static Hashtable g_RedirectionMap;
	
	String m_RedirectionURL;

	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception
	{
		Hashtable args = broker.getRequestArgs();
		String path = adr.m_Path;
		Object obj = resolve(broker, path, args);

		// Requests for .png, .jpg and .gif paths get 304 for any If-Modified-Since value, without
		// comparing dates.
		String modified_since = broker.getRequestHeader("If-Modified-Since");
		if (modified_since != null)
		{
			if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif"))
			{
				return 304;
			}
			else
			{
				// The header is split on spaces, and two layouts are read. When the value ends in
				// "GMT" (day-name, day, month, year, time, GMT), the day is token 1, the month
				// token 2 and the year token 3. Otherwise (day-name, month, day, time, year), the
				// month is token 1, the day token 2 and the year the last token. A header with too
				// few tokens throws ArrayIndexOutOfBoundsException.
				String[] datetoks = StringUtil.tokenizeList(modified_since, ' ');
				String y=null, m=null, d=null;

				if (datetoks[datetoks.length-1].equals("GMT"))

				{
					y = datetoks[3];
					m = datetoks[2];
					d = datetoks[1];
				}
				else
				{
					m = datetoks[1];
					d = datetoks[2];
					y = datetoks[datetoks.length-1];
				}

				if (notModified(obj, m, d, y))
					return 304;
			}
		}

		// The redirect check comes before the null check, so resolve returning this always
		// produces a 302.
		if (obj == this)
		{
			broker.setRedirection(m_RedirectionURL);
			broker.setReplyHeader("Expires", "Mon, 1 Jul 2047 12:00:00 GMT");
			return 302;
		}

		if (obj == null)
		{
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write("<html><body>Object not found!</body></html>");
			writer.flush();
			return 404;
		}

		if (obj instanceof String)
		{
			broker.setReplyContentResource((String)obj);
		}
		else if (obj instanceof byte[])
		{
			reply.write((byte[])obj);
		}

		return 200;
	}

	/**
	 * Only a String (a resource path) is compared with its file's time, and any other object
	 * counts as unmodified. The time of day in the header is dropped, so the parsed date is
	 * midnight of that day. A parse failure returns false, so the full content is sent.
	 */
	public boolean notModified(Object obj, String m, String d, String y)
	{
		if (obj instanceof String)
		{
			String path = (String)obj;
			// File.lastModified returns 0 for a missing file, so any recent client date then
			// counts as unmodified.
			File file = new File(ResourceManager.g_RsrcDir+path);

			long modified = file.lastModified();

			// The margin is 43,200,000 ms. The client's day must fall strictly after the file time
			// plus 12 hours.
			modified += (1000*60*60*12); //12 hours later

			Date modified_date = new Date(modified);
			SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy");

			String d0 = d;
			// Pads a one-digit day, e.g. "5" becomes "05", to match the dd field of the pattern.
			if (d0.length() == 1)
				d0 = "0" + d0;

			try
			{
				Date download_date = format.parse(m +" "+ d0 +" " + y);
				return (download_date.after(modified_date));
			}
			catch (Exception e)
			{
				return false;
			}
		}

		return true;
	}

	public Object resolve(OWebBrowserServiceBroker broker, String path, Hashtable args) throws Exception
	{
		// Paths outside the resource root resolve to null, which outputReply answers with 404.
		return OWebBrowserServiceBroker.isWithinResourceRoot(path) ? path : null;
	}

	/**
	 * Maps a path through its parent folder, trailing slash included. With "/img/" mapped to
	 * "/moved/img/", the path "/img/logo.png" gives "/moved/img/logo.png". Returns null when the
	 * path has no slash or its parent folder is not mapped.
	 */
	public String getRedirectionURL(String rsrc_path) throws Exception
	{
		Hashtable redirections = getRedirectionMap();
		int slash = rsrc_path.lastIndexOf('/');
		if (slash == -1)
			return null;

		String parent_path = rsrc_path.substring(0,slash+1);

		String redirection_parent_path = (String)redirections.get( parent_path );

		if (redirection_parent_path == null)
			return null;

		return redirection_parent_path + rsrc_path.substring(slash+1);
	}

	public synchronized Hashtable getRedirectionMap() throws Exception
	{
		
		if (g_RedirectionMap != null)
			return g_RedirectionMap;
		
		// The map is stored before the XML is read, so if loading throws, the empty or partly
		// filled map stays cached for later calls.
		g_RedirectionMap = new Hashtable();
		ODOM dom = new ODOM();
		InputStream istream = ResourceManager.getSystemInstance().getInputStream("/com/welrovex/system/redirectionmap.xml");
		dom.load( istream );
		
		XMLCursor cursor = dom.newCursor();
		// Reads the root element's direct children. Each element adds rsrc→url, and non-element
		// nodes are skipped. For a repeated rsrc value, the later element wins.
		XMLCursor child = cursor.getChild(0);
		
		while (!child.isNull())
		{
			if (child.isElement())
			{
				String rsrc = child.getAttributeStringValue("rsrc");
				String url = child.getAttributeStringValue("url");
				
				g_RedirectionMap.put( rsrc, url );
			}
			
			child.gotoNextSibling();
		}
		
		return g_RedirectionMap;
	}
}
