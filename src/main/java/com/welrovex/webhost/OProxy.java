/*
 * Serves a page that either redirects the browser or fetches a remote resource on its behalf,
 * driven by the request's "url" argument. Filenames starting with "h" or "r" produce a 302
 * redirect. Other URLs are fetched with request headers taken from "http."-prefixed arguments, and
 * the upstream Content-Type is copied. The whole body is buffered, then written raw or wrapped in
 * a call to a parent-window callback chosen by "type".
 */
package com.welrovex.webhost;

import com.welrovex.system.OMessageAddress;
import com.welrovex.system.StringUtil;
import com.welrovex.system.URIUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

public class OProxy extends OPage
{	
	/**
	 * Returns the HTTP status for the reply; redirect targets and headers go through the broker,
	 * while the body goes to reply.
	 */
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception
	{
		Hashtable args = broker.getRequestArgs();
		String szurl = (String)args.get("url");

		if (szurl != null)
		{
			// With no slash, lastIndexOf gives -1, so the whole URL becomes the filename.
			int lastslash = szurl.lastIndexOf('/');
			String filename = szurl.substring(lastslash+1);
		
			if (filename.startsWith("h"))
			{
				// For "h0123.jpeg", h is "0" (the host digit) and s is "0123.jpeg".
				String h = filename.substring(1,2);
				String s = filename.substring(1);
				String redirect = "http://h" + h + ".ortho.tiles.virtualearth.net/tiles/h" + s + "?g=1";

				broker.setRedirection( redirect );
				return 302;
			}

			else if (filename.startsWith("r"))
			{
				// Strips the leading 'r' and the last four characters; for example, "rabc.png"
				// gives "abc".
				String redirect_spec = filename.substring(1, filename.length()-4);

				redirect_spec = URIUtil.decodeURLArg(redirect_spec);

				// After URL-decoding, each '^XX' escape becomes one character; for example, "^41"
				// becomes 'A'.
				char[] redirect_cbuf = redirect_spec.toCharArray();
				StringBuffer redirect_buf = new StringBuffer();
				
				// '^' followed by two hex digits encodes a single character
				for (int i=0;i<redirect_cbuf.length;i++)
				{
					char c = redirect_cbuf[i];
					
					if (c == '^')
					{
						int ic = Integer.parseInt(redirect_spec.substring(i+1,i+3), 16);
						redirect_buf.append( (char)ic );
						// Skips the two hex digits just consumed.
						i += 2;
					}
					else
						redirect_buf.append(c);
				}
				
				String redirect = redirect_buf.toString();
				
				broker.setRedirection( redirect );
				return 302;
			}
		}
		else
			return 500;


		// Reached only when the filename starts with neither 'h' nor 'r'.
		URL url = new URL(szurl);
		URLConnection urlconnection = url.openConnection();

		HttpURLConnection http_connection = (HttpURLConnection)urlconnection;
		
		// Each argument "http.X" becomes request header X; this must run before getContentType,
		// which opens the connection.
		Enumeration keys = args.keys();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			if (key.startsWith("http."))
			{
				String header = key.substring(5);
				String value = (String)args.get(key);
				http_connection.setRequestProperty(header, value);
			}
		}
		
		String type = (String)args.get("type");
		String content_type = urlconnection.getContentType();
		
		broker.setReplyHeader( "Content-Type", content_type );
		int content_len = urlconnection.getContentLength();

		InputStream istream = urlconnection.getInputStream();

		
		// The buffer is sized by the declared length, and the loop repeats because read may return
		// fewer bytes than asked; an early end of stream returns 500.
		byte[] buf = new byte[content_len];
		int readpos = 0;

		while (readpos < content_len)
		{
			int chunk = istream.read(buf, readpos, content_len - readpos);
			if (chunk == -1)
			{
				return 500;
			}

			readpos += chunk;
		}

		// Without "type", the bytes pass through unchanged; "-utf8" decodes them as UTF-8 and
		// string-escapes them, while "-bin" uses binary encoding. The "html-" forms add script
		// tags, and "js-" forms emit a bare call.
		if (type == null)
		{
			reply.write(buf, 0, content_len);
		}
		else if (type.equals("html-utf8"))
		{
			String callback = (String)args.get("callback");
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(bos);

			writer.write("<script>");
			writer.write("window.parent." + callback + "('" + StringUtil.jsStringEncode( new String(buf, "UTF-8") ) + "');");
			writer.write("</script>");
			
			writer.flush();
			reply.write(bos.toByteArray());
			reply.flush();
		}
		else if (type.equals("html-bin"))
		{
			String callback = (String)args.get("callback");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(bos);
			writer.write("<script>");
			writer.write("window.parent." + callback + "('" + StringUtil.jsBinaryEncode( buf ) + "')");
			writer.write("</script>");
			writer.flush();
			reply.write(bos.toByteArray());
			reply.flush();
		}
		else if (type.equals("js-utf8"))
		{
			String callback = (String)args.get("callback");

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(bos);
			writer.write("window.parent." + callback + "('" + StringUtil.jsStringEncode( new String(buf, "UTF-8") ) + "');");

			writer.flush();
			reply.write(bos.toByteArray());
			reply.flush();
		}
		else if (type.equals("js-bin"))
		{
			String callback = (String)args.get("callback");

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(bos);

			writer.write("window.parent." + callback + "('" + StringUtil.jsBinaryEncode( buf ) + "')");
			
			writer.flush();
			reply.write(bos.toByteArray());
			reply.flush();
		}

		
		// An unrecognized type writes no body but still returns 200.
		return 200;
	}
	
}
