/*
 * Runs one relay tunnel request against a channel by calling the public no-argument method of this
 * class named by the "op" argument, found by reflection. serviceReply fills the per-request
 * fields, the chosen operation writes into m_ReplyStream, either as text through m_Reply or as raw
 * bytes, and it may change m_ReplyType. serviceReply then flushes the writer and returns the bytes
 * with the type as a CacheObject. Script replies are HTML pages whose onload calls back into the
 * parent window's g_WorkSpace.
 */
package com.welrovex.relaytunnel;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.CacheObject;
import com.welrovex.system.StringUtil;
import com.welrovex.xml.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * ORelayTunnelGatewayChannel is an IRelayTunnelGatewayExtension exposing
 * operations of an OChannel to client java script; the "op" argument names
 * the method to call.
 */
public class ORelayTunnelGatewayChannel implements IRelayTunnelGatewayExtension
{

	String m_Method;
	String m_Space;
	OChannel m_Channel;
	Hashtable m_Args;
	HashMap m_Headers;
	CacheObject m_Request;
	/**
	 * Collects the whole reply in memory; its bytes become the CacheObject content.
	 */
	ByteArrayOutputStream m_ReplyStream;
	String m_ReplyType;
	/**
	 * Stays null until an operation writes text; getbuf and put never set it.
	 */
	Writer m_Reply;

	// IRelayTunnelGatewayExtension implementation
	@Override
	public CacheObject serviceReply(ORelayTunnelGatewaySession session, String method, String space, String path, Hashtable args, HashMap headers, CacheObject request) throws Exception
	{
		m_Method = method;
		m_Space = space;
		// The channel name is the path after its first ten characters.
		m_Channel = OChannelManager.getInstance().getChannel(m_Space, path.substring(10));
		m_Args = args;
		m_Headers = headers;
		m_Request = request;

		m_ReplyType = "text/html";
		m_ReplyStream = new ByteArrayOutputStream();

		String op = (String) args.get("op");

		try
		{
			// getMethod finds only public methods without parameters, including inherited ones
			// such as toString, so the next check limits calls to exchange, refresh, getbuf,
			// putbuf and put.
			Method call = this.getClass().getMethod(op);
			if (call.getDeclaringClass() != ORelayTunnelGatewayChannel.class)
				throw new NoSuchMethodException(op);
			// Exceptions thrown inside the operation arrive wrapped by invoke and fall to the
			// general handler below.
			call.invoke(this);
		}
		catch (NoSuchMethodException e)
		{
			m_Reply = new OutputStreamWriter(m_ReplyStream);
			m_Reply.write("<html><body>Unknown Method</body></html>");
		}
		catch (Exception e)
		{
			m_Reply = new OutputStreamWriter(m_ReplyStream);
			m_Reply.write("<html><body><pre>");

			// The stack trace goes to standard error; the client sees only "Internal error".
			e.printStackTrace();
			m_Reply.write("Internal error");

			m_Reply.write("</pre></body></html>");
		}

		// OutputStreamWriter buffers its characters, so without this flush the text would not
		// reach m_ReplyStream before it is read.
		if (m_Reply != null)
			m_Reply.flush();

		byte[] content = m_ReplyStream.toByteArray();

		// The type is text/html unless getbuf replaced it.
		return new CacheObject(m_ReplyType, content);
	}

	/**
	 * The code appears only in the page text; nothing in the returned CacheObject carries it.
	 */
	private void writeErrorReply(int code, String error) throws Exception
	{
		m_Reply = new OutputStreamWriter(m_ReplyStream);
		m_Reply.write("<html><body>" + code + " " + error + "</body></html>");
	}

	// Body is a sequence of "<length>:<message>" postings.
	public void exchange() throws Exception
	{

		String body = (String) m_Args.get("body");

		String szfirst = (String) m_Args.get("first");

		// Both arguments are required; a missing "first" also gets the body error reply.
		if (body != null && szfirst != null)
		{
			ArrayList postings = new ArrayList();

			int len = body.length();
			int readpos = 0;
			while (readpos < len)
			{
				int delim = body.indexOf(':', readpos);
				if (delim == -1)
				{
					writeErrorReply(400, "Bad format.");
					return;
				}

				String szsize = body.substring(readpos, delim);
				int size = Integer.parseInt(szsize);

				// Sizes count characters, so a message may contain ':'. For "5:hello3:abc", the
				// first colon is at 1, readpos becomes 7 and "hello" is taken; the next colon is
				// at 8, readpos becomes 12 and "abc" is taken, ending the loop.
				readpos = delim + 1 + size;

				String msg = body.substring(delim + 1, readpos);

				postings.add(msg);
			}

			// An empty body posts nothing but still fetches new messages.
			if (postings.size() > 0)
				m_Channel.postMessages(postings);

			// The same number goes to getNewMessages and back to the page's onMessages call.
			int first = Integer.parseInt(szfirst);
			ArrayList newmsgs = m_Channel.getNewMessages(first);

			int n = newmsgs.size();

			writeExchangeReplyHeader(first, n);

			for (int i = 0; i < n; i++)
			{
				writeMessageReplyHeader(i);

				// XML escaping keeps each message as plain textarea content, which the page's
				// script reads back by id.
				String xmltext = XMLWriter.convertStringToXMLText((String) newmsgs.get(i));
				m_Reply.write(xmltext);

				writeMessageReplyFooter();
			}

			writeExchangeReplyFooter();
		}
		else
		{
			writeErrorReply(400, "Invalid exchange, body not specified.");
		}
	}

	/**
	 * count must equal the number of textareas written, since the script looks up ids m0 to
	 * m(count-1).
	 */
	private void writeExchangeReplyHeader(int firstmsg, int count) throws Exception
	{
		m_Reply = new OutputStreamWriter(m_ReplyStream);
		m_Reply.write("<html><script>");
		m_Reply.write("function main(){\n");
		m_Reply.write("var replies=new Array();\n");
		m_Reply.write("for (var i = 0; i < " + count + "; i++)\n");
		m_Reply.write("{ replies.push( document.getElementById('m'+i).value ); }\n");
		m_Reply.write("g_WorkSpace = window.parent.g_WorkSpace;\n");
		m_Reply.write("g_WorkSpace.onMessages(" + firstmsg + ",replies);\n");
		m_Reply.write("}\n");
		m_Reply.write("</script>");
		m_Reply.write("<body onload='main();'>");
	}

	private void writeMessageReplyHeader(int msgid) throws Exception
	{
		m_Reply.write("<textarea id='m" + msgid + "'>");
	}

	private void writeMessageReplyFooter() throws Exception
	{
		m_Reply.write("</textarea>");
	}

	private void writeExchangeReplyFooter() throws Exception
	{
		m_Reply.write("</body></html>");
	}

	public void refresh() throws Exception
	{
		String buffer = (String) m_Args.get("buffer");

		String cached = (String) m_Args.get("cached");
		StringBuffer list = new StringBuffer();
		// cached lists "part:version" entries; with "a:3;b:5" and last versions a=4 and b=5, only
		// "a:4;" is reported.
		String[] cached_versions = StringUtil.tokenizeList(cached, ';');
		for (int i = 0; i < cached_versions.length; i++)
		{
			// An entry without a colon gives -1 here and makes substring throw, which ends in the
			// internal error reply.
			int delim = cached_versions[i].indexOf(':');
			String part = cached_versions[i].substring(0, delim);
			int versionid = Integer.parseInt(cached_versions[i].substring(delim + 1));

			int last_versionid = m_Channel.getBuffer(buffer).getLastVersionID(part);

			if (last_versionid > versionid)
			{
				list.append(part + ":" + last_versionid + ";");
			}
		}

		writeRefreshReply(buffer, list.toString());
	}

	private void writeRefreshReply(String buffer, String newversions) throws Exception
	{
		m_Reply = new OutputStreamWriter(m_ReplyStream);
		m_Reply.write("<html><script>");
		m_Reply.write("function main(){\n");
		m_Reply.write("var replies=" + toScriptString(newversions) + ";\n");
		m_Reply.write("g_WorkSpace = window.parent.g_WorkSpace;\n");
		m_Reply.write("g_WorkSpace.onRefresh(" + toScriptString(buffer) + "," + toScriptString(newversions) + ");\n");
		m_Reply.write("}\n");
		m_Reply.write("</script>");
		m_Reply.write("<body onload='main();'></body></html>");
	}

	private static String toScriptString(String value)
	{
		if (value == null)
			return "null";

		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		sb.append('\'');
		return sb.toString();
	}

	public void getbuf() throws Exception
	{
		String buffer = (String) m_Args.get("buffer");

		String part = (String) m_Args.get("part");

		OBuffer buf = m_Channel.getBuffer(buffer);

		byte[] last_version = buf.getLastVersion(part);

		// Raw bytes go straight to the stream and m_Reply stays null, so the reply holds only this
		// content.
		m_ReplyStream.write(last_version, 0, last_version.length);

		m_ReplyType = buf.getType();
		// a buffer holds what a client put: a type that the browser would run as a page is served as text
		if (m_ReplyType != null && m_ReplyType.toLowerCase().matches("(?s).*(html|xml|[\r\n]).*"))
			m_ReplyType = "text/plain";
	}

	public void putbuf() throws Exception
	{
		String buffer = (String) m_Args.get("buffer");

		String type = (String) m_Args.get("type");

		String partlist = (String) m_Args.get("partlist");

		// Each name in "p1;p2" is also the argument key holding that part's text.
		String[] parts = StringUtil.tokenizeList(partlist, ';');

		OBuffer buf = m_Channel.getBuffer(buffer);
		// The type is set before any part is updated.
		buf.setType(type);

		for (int i = 0; i < parts.length; i++)
		{
			String part = parts[i];

			String version = (String) m_Args.get(part);

			buf.updatePart(part, OTypeCoder.toBytes(version));
		}


		m_Reply = new OutputStreamWriter(m_ReplyStream);
		m_Reply.write("<html><script>");
		m_Reply.write("function main(){\n");
		m_Reply.write("g_WorkSpace = window.parent.g_WorkSpace;\n");
		m_Reply.write("g_WorkSpace.onPut();\n");
		m_Reply.write("}\n");
		m_Reply.write("</script>");
		m_Reply.write("<body onload='main();'></body></html>");
	}

	public void put() throws Exception
	{
		// The body is binary: a 4-byte length and the buffer name, a 4-byte length and the type
		// name, a 4-byte part count, then for each part a length and name followed by a length and
		// value.
		byte[] request = m_Request.getAsBytes();

		int readpos = 0;

		// The name of the buffer
		int buffername_len = OTypeCoder.toInt(request, readpos);
		// Each length takes four bytes, so a name "ab" occupies bytes 0 to 5 and the type length
		// starts at 6.
		readpos += 4;
		byte[] bbuffername = new byte[buffername_len];
		System.arraycopy(request, readpos, bbuffername, 0, buffername_len);
		readpos += buffername_len;
		String buffer = OTypeCoder.toString(bbuffername);

		// The typename of the buffer
		int type_len = OTypeCoder.toInt(request, readpos);
		readpos += 4;
		byte[] btypename = new byte[type_len];
		System.arraycopy(request, readpos, btypename, 0, type_len);
		readpos += type_len;
		String type = OTypeCoder.toString(btypename);

		OBuffer buf = m_Channel.getBuffer(buffer);
		buf.setType(type);

		int count = OTypeCoder.toInt(request, readpos);
		readpos += 4;

		for (int i = 0; i < count; i++)
		{
			int partname_len = OTypeCoder.toInt(request, readpos);
			readpos += 4;
			byte[] bpartname = new byte[partname_len];
			System.arraycopy(request, readpos, bpartname, 0, partname_len);
			readpos += partname_len;
			String part = OTypeCoder.toString(bpartname);

			int version_len = OTypeCoder.toInt(request, readpos);
			readpos += 4;
			byte[] version = new byte[version_len];
			System.arraycopy(request, readpos, version, 0, version_len);
			readpos += version_len;

			// Unlike putbuf the value is stored as sent; no reply is written, so the client gets
			// an empty text/html body.
			buf.updatePart(part, version);
		}

	}
}
