package com.alvodor.solleren;

import com.alvodor.common.OTradable;
import com.welrovex.client.OTypeCoder;
import com.welrovex.server.OHTTPServiceSession;
import com.welrovex.system.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * Fetches one tape file per tradable. It downloads over HTTP for "http:" hosts and asks the
 * in-process OSolleRenServer for "local:" hosts.
 */
public class OSolleRenClient
{
	static OSolleRenClient g_Instance;
	public static OSolleRenClient getInstance()
	{
		if (g_Instance == null)
		{
			g_Instance = new OSolleRenClient();
		}
		return g_Instance;
	}

	/**
	 * Paths come back in tradable order. A host URL with neither prefix returns an array of nulls.
	 */
	public synchronized String[] query(
			String hosturl,
			OTradable[] tradables,
			String quoteml_query,
			String tempfolder
		)
			throws Exception
	{
		String[] paths = new String[tradables.length];
		if (hosturl.startsWith("http:")) {

			// if http: then download the tapes into local temp files

			// ensure temp folder
			File f = new File (tempfolder);
			if (!f.exists()) {
				f.mkdirs();
			}

			// create file paths
			int r = 0;
			File tempfile = null;
			// Each name is reserved by creating an empty file, so names differ within one call and
			// across calls that overlap. Example: if temp0.qot exists, two tradables get temp1 and
			// temp2. tempfolder is joined directly, so it must end with a separator.
			for (int i=0; i<paths.length; i++)
			{
				do {
					paths[i] = tempfolder + "temp" + r + ".qot";
					tempfile = new File(paths[i]);
					r++;
				} while (!tempfile.createNewFile());
			}

			// traverse tradables array
			for (int i=0; i<tradables.length; i++)
			{
				doWebQuery(hosturl, tradables[i], quoteml_query, paths[i]);
			}
		}
		else if (hosturl.startsWith("local:"))
		{
			for (int i=0; i<tradables.length; i++)
			{
				paths[i] = doLocalQuery(tradables[i], quoteml_query);
			}
		}

		// user will now copy the content of each temp file and delete the file
		return paths;
	}

	private void doWebQuery(
			String hosturl,
			OTradable tradable,
			String quoteml_query,
			String storepath
		) throws Exception
	{
		byte[] buf = new byte[4096];
		
		String szurl = hosturl +
				"?Type=" +
				tradable.m_Type +
				"&Exchange=" +
				tradable.m_Exchange +
				"&Symbol=" +
				tradable.m_Symbol +
				"&Expiry=" +
				tradable.m_Expiry +
				"&StrikePrice=" +
				tradable.m_StrikePrice +
				"&" + quoteml_query;
		
		// execute the URL request to get the quote request ticket
		URL queryurl = new URL(szurl + "&ts=" + System.currentTimeMillis());
		// The appended time gives each request a distinct URL.
		URLConnection queryurlconnection = queryurl.openConnection();
		queryurlconnection.connect();

		// wait for content length
		long len = queryurlconnection.getContentLength();
		InputStream istream = queryurlconnection.getInputStream();
		byte[] ticketbuf = new byte[4];
		int readpos = 0;
		// The ticket is exactly 4 bytes. A read may return fewer bytes, so it loops, and an early
		// end throws.
		while (readpos < ticketbuf.length)
		{
			int chunkread = istream.read(ticketbuf, readpos, ticketbuf.length - readpos);
			if (chunkread < 0)
			{
				istream.close();
				throw new IOException("Unexpected end of quote request ticket");
			}
			readpos += chunkread;
		}
		istream.close();
		// Decoded with the same OTypeCoder that OSolleRenPage uses to write the claim.
		int claim = OTypeCoder.toInt(ticketbuf, 0);

		// wait one second until waiting for temp file to be ready
		idle();

		// Polls every second with no limit. A content length of 0 means the tape is not ready yet.
		while (true)
		{
			// create and connect URL request for tape
			String szreplyurl = hosturl +
					"?Claim=" +
					claim +
					"&ts=" +
					System.currentTimeMillis();
			URL replyurl = new URL(szreplyurl);
			URLConnection urlconnection = replyurl.openConnection();
			urlconnection.connect();

			// wait for content length which will indicate result is ready
			len = urlconnection.getContentLength();

			// if not ready wait of second and try again
			if (len == 0)
			{
				// wait one second
				idle();
			}

			// if length non zero open stream and write contents to storage file
			else {
				istream = urlconnection.getInputStream();
				FileOutputStream ostream = new FileOutputStream(storepath);
				long writepos = 0;
				// Copies exactly len bytes in chunks of at most 4096. An early end throws and
				// leaves a partial file at storepath.
				while (writepos < len)
				{
					long readsize = len - writepos;
					if (readsize > buf.length)
					{
						readsize = buf.length;
					}
					int read = istream.read(buf, 0, (int)readsize);
					if (read < 0)
					{
						istream.close();
						ostream.close();
						throw new IOException("Unexpected end of quote tape");
					}
					if (read > 0)
					{
						ostream.write(buf, 0, read);
						writepos += read;
					}
				}
				istream.close();
				ostream.close();
				return;
			}
		}
	}

	private String doLocalQuery(OTradable tradable, String quoteml_query)
			throws Exception
	{
		// Only Begin, End and Level are taken from the query string; the tradable fields come from
		// the OTradable.
		Hashtable args = OHTTPServiceSession.decodeURLArgs(quoteml_query);

		String begin = (String)args.get("Begin");
		String end = (String)args.get("End");
		String level = (String)args.get("Level");

		int claim = OSolleRenServer.getInstance().query(
			Integer.toString(tradable.m_Type),
			tradable.m_Exchange,
			tradable.m_Symbol,
			tradable.m_Expiry,
			Integer.toString(tradable.m_StrikePrice),
			begin,
			end,
			level
		);

	    while (true)
		{
			String claimrsrc = OSolleRenServer.getInstance().checkClaim(claim);
			if (claimrsrc != null)
			{
				// Returns the file of the server's resource, so callers that delete returned paths
				// delete this resource too.
				return ResourceManager.getSystemInstance().getResourcePath(ResourceManager.SYSTEM_CONTEXT, claimrsrc);
			}
			idle();
		}
	}

	public void deleteFiles(String[] paths)
	{
		for (int i=0; i<paths.length; i++)
		{
			File f = new File(paths[i]);
			f.delete();
		}
	}

	private void idle()
	{
		try
		{
			// query holds this monitor when it calls idle. wait releases it, so another query can
			// run during the pause.
			synchronized (this)
			{
				wait(1000);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

}
