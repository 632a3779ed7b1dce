/*
 * Fetches a URL with GET on a worker thread while the calling thread polls the worker's state,
 * giving up after about 15 seconds. openURL starts the thread, then waits on the owner's monitor
 * in steps of up to 500 ms until the state leaves PENDING. State and body pass between the threads
 * through the synchronized accessors. A null result means an error, a non-200 reply or a timeout.
 */
package com.welrovex.webhost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OURLOpener extends Thread
{
	public final static int STATE_PENDING = 0;
	public final static int STATE_OPEN = 1;
	public final static int STATE_ERROR = 2;
	
	URL m_URL;
	int m_SessionState;
	byte[] m_ReplyContent;
	
	public static InputStream openURLStream(Object owner, URL url) throws Exception
	{
		byte[] content = openURL(owner, url);
		// Null from openURL (error or timeout) is passed on as null, not as an empty stream.
		if (content == null)
			return null;
			
		return new ByteArrayInputStream(content);
	}
	
	public static byte[] openURL(Object owner, URL url) throws Exception
	{
		OURLOpener loader = new OURLOpener(url);
		loader.start();
		
		long start = System.currentTimeMillis();
		
		int state = loader.getSessionState();
		
		// The timeout is checked after each wait, so the caller can block a little past 15
		// seconds. interrupt only requests a stop, and the worker's later state is no longer read.
		while( state == STATE_PENDING )
		{
			idle(owner);

			state = loader.getSessionState();
			long now = System.currentTimeMillis();
			if (now - start > 1000 * 15)
			{
				state = STATE_ERROR;
				loader.interrupt();
				System.out.println("Timeout Interruption...");
			}
		}
		
		if (state == STATE_OPEN)
			return loader.getReplyContent();
			
		else
			return null;
		
	}
	
	private static void idle(Object owner)
	{
		try
		{
			synchronized( owner )
			{
				// wait needs the owner's monitor, hence the synchronized block; a null owner
				// throws NullPointerException. A notify on owner ends a wait early. An interrupt
				// is swallowed, and polling continues.
				owner.wait(500);
			}
		}
		catch (InterruptedException e)
		{}
	}
	
	public OURLOpener(URL url)
	{
		m_URL = url;
	}
	
	public synchronized byte[] getReplyContent()
	{
		return m_ReplyContent;
	}
	
	public synchronized void setReplyContent(byte[] content)
	{
		m_ReplyContent = content;
	}
	
	public synchronized int getSessionState()
	{
		return m_SessionState;
	}

	public synchronized void setSessionState(int state)
	{
		m_SessionState = state;
	}

	public void run()
	{
		try
		{
			
			HttpURLConnection http_connection = (HttpURLConnection)m_URL.openConnection(); 
			http_connection.setRequestMethod("GET");
			
			http_connection.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*");
			http_connection.setRequestProperty("Accept-Language", "en-us");
			http_connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");
			http_connection.setRequestProperty("Host", m_URL.getHost());

			// HttpURLConnection throws here for 4xx and 5xx replies, which the catch turns into
			// ERROR. Other non-200 codes are rejected just below.
			InputStream istream = http_connection.getInputStream(); 
	
	
			if (http_connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				setSessionState(STATE_ERROR);
				System.out.println("Reply error " + http_connection.getResponseMessage());
				return;
			}
	
	
			// getContentLength gives -1 when the length is unknown. That and 0 both take the
			// read-to-end branch.
			int len = http_connection.getContentLength();
			byte[] buf = null;
			if ( len > 0)
			{
				buf = new byte[len];
				int read = 0;
				
				while (read < len)
				{
					int delta = istream.read(buf, read, len - read);
					// If the stream ends before len bytes arrive, the request fails and the
					// partial body is dropped.
					if (delta <= 0)
					{
						setSessionState(STATE_ERROR);
						return;
					}
	
					read += delta;
				}
	
				// The body is stored before the state becomes OPEN, so a poller that sees OPEN
				// always finds the content.
				setReplyContent( buf );
				setSessionState(STATE_OPEN);
	
				istream.close();
				istream = null;
				http_connection.disconnect();
				http_connection = null;
				m_URL = null;
	
				return;
			}
			else
			{
				byte[] ibuf = new byte[4096];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int read = istream.read(ibuf, 0, ibuf.length);
				while (read >= 0)
				{
					bos.write(ibuf, 0, read);
					read = istream.read(ibuf, 0, ibuf.length);
				}
				
				bos.close();
				setReplyContent( bos.toByteArray() );
				setSessionState(STATE_OPEN);
	
				istream.close();
				istream = null;
				http_connection.disconnect();
				http_connection = null;
	
				return;
			}

		
		}
		catch(Exception e)
		{
			// Any exception, including one from an interrupt during I/O, ends in ERROR.
			setSessionState(STATE_ERROR);
			e.printStackTrace();
			return;
		}
	}
}
