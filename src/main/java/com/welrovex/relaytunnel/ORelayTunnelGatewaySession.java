package com.welrovex.relaytunnel;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OHTTPServiceSession;
import com.welrovex.system.CacheManager;
import com.welrovex.system.CacheObject;
import com.welrovex.system.IMessageTarget;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.WelroVexMessenger;
import com.welrovex.system.ResourceManager;
import com.welrovex.system.StringUtil;
import com.welrovex.webhost.OResourceRedirect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class ORelayTunnelGatewaySession extends Thread implements IMessageTarget
{
	public final static int MODE_HOSTSVC  = 1;
	public final static int MODE_WEBSVC   = 2;
	public final static int MODE_PROXYSVC = 3;
	public final static int MODE_PEERSVC  = 4;

	public final static int STATE_INITIAL        = 0;
	public final static int STATE_INVOKING       = 1;
	public final static int STATE_ACCEPTED_PORT  = 2;

	ORelayTunnelGateway m_Gateway;
	Socket m_Socket;
	int m_SessionID;
	InputStream m_RequestStream;
	OutputStream m_ReplyStream;
	boolean m_Live = true;
	int m_Mode;
	int m_SessionState = STATE_INITIAL;
	String m_SpotID;

	public ORelayTunnelGatewaySession(ORelayTunnelGateway gateway, Socket socket, int sessionid) throws Exception
	{
		m_Gateway = gateway;
		m_Socket = socket;
		m_RequestStream = socket.getInputStream();
		m_ReplyStream = socket.getOutputStream();
		m_SessionID = sessionid;
	}

	public void setMode(int mode)
	{
		m_Mode = mode;
	}

	public synchronized int getSessionState()
	{
		return m_SessionState;
	}

	public synchronized void setSessionState(int state)
	{
		m_SessionState = state;
	}

	int m_OpenPort = -1;

	public void onOpenPortConnection(ORelayTunnelGatewayOpenPort openport, Socket socket) throws Exception
	{
		ORelayTunnelGatewayAcceptPort acceptport = m_Gateway.createAcceptPort(m_SessionID, socket);

		sendConnectMessage(openport.m_Port, acceptport.m_Port);
	}

	public void onAcceptPortConnection(ORelayTunnelGatewayAcceptPort acceptport, Socket socket) throws Exception
	{
		OTCPRelay relay = new OTCPRelay();
		relay.setTimeout(60*1000);
		relay.bindClient(acceptport.m_ClientSocket, acceptport.m_ClientSocket.getInputStream(), acceptport.m_ClientSocket.getOutputStream());
		relay.bindServer(socket, socket.getInputStream(), socket.getOutputStream());
		if (acceptport.m_PrescannedContent != null)
		{
			OutputStream out = relay.getServerOut();
			out.write(acceptport.m_PrescannedContent);
			out.flush();
		}
		setSessionState(STATE_ACCEPTED_PORT);
		ORelayTunnelSession.runSession(relay);
	}

	private boolean readRequestBytes(byte[] buf, int size) throws IOException
	{
		int read = 0;
		while (read < size)
		{
			int chunk = m_RequestStream.read(buf, read, size - read);
			if (chunk == -1)
			{
				m_Live = false;
				return false;
			}
			read += chunk;
		}
		return true;
	}

	public void onHostMessage(int cmd) throws Exception
	{
		byte[] blen_sz_to_address = new byte[4]; 
		if (!readRequestBytes(blen_sz_to_address, 4)) return;
		int len_sz_to_address = OTypeCoder.toInt(blen_sz_to_address, 0);
		byte[] sz_to_address = new byte[len_sz_to_address]; 
		if (!readRequestBytes(sz_to_address, len_sz_to_address)) return;
		String to_address = OTypeCoder.toString(sz_to_address);
		byte[] blen_sz_from_address = new byte[4]; 
		if (!readRequestBytes(blen_sz_from_address, 4)) return;
		int len_sz_from_address = OTypeCoder.toInt(blen_sz_from_address, 0);
		byte[] sz_from_address = new byte[len_sz_from_address]; 
		if (!readRequestBytes(sz_from_address, len_sz_from_address)) return;
		String from_address = OTypeCoder.toString(sz_from_address);
		byte[] blen_msg = new byte[4]; 
		if (!readRequestBytes(blen_msg, 4)) return;
		int len_msg = OTypeCoder.toInt(blen_msg, 0);
		byte[] msg = new byte[len_msg]; 
		if (!readRequestBytes(msg, len_msg)) return;
		byte[] bsessionid = new byte[4]; 
		if (!readRequestBytes(bsessionid, 4)) return;
		int sessionid = OTypeCoder.toInt(bsessionid, 0);
		int iterminate = m_RequestStream.read();
		boolean terminate = iterminate == 1;
		if (cmd == ORelayTunnelHost.REPLY)
		{
			Integer isessionid = new Integer(sessionid);
			IMessageTarget target = (IMessageTarget) m_Gateway.m_ReplyMessageTargets.get(isessionid);
			if (target != null)
			{
				target.onMessage(new OMessageAddress(to_address), new OMessageAddress(from_address), msg);
				m_Gateway.m_ReplyMessageTargets.remove(isessionid);
			}
		}
		else if (cmd == ORelayTunnelHost.REQUEST)
		{
			OMessageAddress adr = new OMessageAddress(to_address);
			if (m_Gateway.isGatewayFor(adr.m_Spot))
			{
				ORelayTunnelGatewaySession session = m_Gateway.getRelayTunnelGatewaySession(adr.m_Spot);
				if (session != null)
				{
					session.sendMessage(ORelayTunnelHost.MSG_REQUEST, to_address, from_address, msg, terminate, this);
				}
			}
			else
			{
				WelroVexMessenger.getInstance().sendRequest(new OMessageAddress(to_address), new OMessageAddress(from_address), msg, terminate, this);
			}
		}
	}

	public Object onMessage(OMessageAddress to_address, OMessageAddress from_address, byte[] msg) throws Exception
	{
		sendMessage(ORelayTunnelHost.MSG_REPLY, to_address.m_URI, from_address.m_URI, msg, true, null);
		return null;
	}

	public synchronized void close()
	{
		try
		{
			m_RequestStream.close();
			m_ReplyStream.close();
			m_Socket.close();
			m_Live = false;
			m_Gateway.onSessionClose(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private synchronized void yieldTime()
	{
		try
		{
			wait(1000);
		}
		catch (InterruptedException e)
		{
		}
	}

	public void run()
	{
		if (m_Mode == MODE_HOSTSVC)
		{
			runHostService();
		}
		else if (m_Mode == MODE_WEBSVC)
		{
			runWebService();
		}
		else if (m_Mode == MODE_PROXYSVC)
		{
			runProxyService();
		}
		else if (m_Mode == MODE_PEERSVC)
		{
			runPeerService();
		}
	}

	public void runHostService()
	{
		try
		{
			processAuthentication();
			while (isLive())
			{
				processRequest();
				yieldTime();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
	}

	public synchronized void processAuthentication() throws Exception
	{
		byte[] blen = new byte[4];
		m_RequestStream.read(blen, 0, 4);
		int len = OTypeCoder.toInt(blen, 0);
	        byte[] bspotid = new byte[len];
	        m_RequestStream.read(bspotid, 0, len);
	        m_SpotID = OTypeCoder.toString(bspotid);
	}

	public synchronized void processRequest() throws Exception
	{
		m_Socket.setSoTimeout(1);
		int request;
		try
		{
			request = m_RequestStream.read();
			if (request == -1)
			{
				m_Live = false;
				return;
			}
		}
		catch (SocketTimeoutException e)
		{
			return;
		}
		catch (SocketException e)
		{
			m_Live = false;
			return;
		}
		if (request == ORelayTunnelHost.OPENPORT)
		{
			ORelayTunnelGatewayOpenPort openport = m_Gateway.createOpenPort(m_SessionID);
			byte[] bport = new byte[4];
			if (m_OpenPort == -1)
			{
				m_Gateway.onSpotOpen(m_SpotID, openport.m_Port);
				m_OpenPort = openport.m_Port;
			}
			OTypeCoder.toBytes(openport.m_Port, bport, 0);
			m_ReplyStream.write(bport);
			m_ReplyStream.flush();
		}
		else if (request == ORelayTunnelHost.REQUEST || request == ORelayTunnelHost.REPLY)
		{
			onHostMessage(request);
		}
	}

	public synchronized boolean isLive()
	{
		return m_Live;
	}

	public synchronized void sendConnectMessage(int openport, int acceptport) throws Exception
	{
		m_ReplyStream.write(ORelayTunnelHost.MSG_CONNECT);
		byte[] bport = new byte[4];
		OTypeCoder.toBytes(openport, bport, 0);
		m_ReplyStream.write(bport);
		OTypeCoder.toBytes(acceptport, bport, 0);
		m_ReplyStream.write(bport);
		m_ReplyStream.flush();
	}

	public synchronized void sendMessage(int msgtype, String to_address, String from_address, byte[] msg, boolean terminate, IMessageTarget reply_target) throws Exception
	{
		int sessionid = m_Gateway.incCurrentSessionID();
		byte[] sz_to_address = OTypeCoder.toBytes(to_address);
		byte[] blen_sz_to_address = new byte[4];
		OTypeCoder.toBytes(sz_to_address.length, blen_sz_to_address, 0);
		byte[] sz_from_address = OTypeCoder.toBytes(from_address);
		byte[] blen_sz_from_address = new byte[4];
		OTypeCoder.toBytes(sz_from_address.length, blen_sz_from_address, 0);
		byte[] blen_msg = new byte[4];
		OTypeCoder.toBytes(msg.length, blen_msg, 0);
		byte[] bsessionid = new byte[4];
		OTypeCoder.toBytes(sessionid, bsessionid, 0);
		int iterminate = 0;
		if (terminate) iterminate = 1;
		if (reply_target != null)
		{
			m_Gateway.m_ReplyMessageTargets.put(new Integer(sessionid), reply_target);
		}
		m_ReplyStream.write(msgtype);
		m_ReplyStream.write(blen_sz_to_address);
		m_ReplyStream.write(sz_to_address);
		m_ReplyStream.write(blen_sz_from_address);
		m_ReplyStream.write(sz_from_address);
		m_ReplyStream.write(blen_msg);
		m_ReplyStream.write(msg);
		m_ReplyStream.write(bsessionid);
		m_ReplyStream.write(iterminate);
		m_ReplyStream.flush();
	}

	String m_Method = null;
	String m_Obj = null;
	String m_HTTPVersion = null;
	boolean m_ChunkedTransferEncoding = false;
	String m_RequestContentType;
	CacheObject m_RequestContent;
	int m_RequestContentLength;
	String m_RequestHost;
	OutputStream m_FilterOutput;

	public void runWebService()
	{
		try
		{
			doRequest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
	}

	private boolean doRequest()
	{
		try
		{
			HashMap properties = new HashMap();
			if (!readRequestCommand(properties)) return false;
			while (readRequestHeader(properties));
			if (m_Method.equals("POST") || m_Method.equals("PUT")) if (!readRequestContent(properties)) return false;
			writeReply(properties);
		}
		catch (SocketException sockete)
		{
			sockete.printStackTrace(System.out);
			return false;
		}
		catch (InterruptedIOException ie)
		{
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			return false;
		}
		return true;
	}

	private boolean readRequestCommand(HashMap properties) throws Exception
	{
		String command;
		try
		{
			command = readLine();
		}
		catch (IOException eIO)
		{
			command = null;
		}
		if (command == null || command.equalsIgnoreCase("")) return false;
		int op_len = command.indexOf(' ');
		if (op_len == -1) return false;
		int url_len = command.indexOf(' ', op_len + 1);
		m_Method = (command.substring(0, op_len)).toUpperCase();
		m_Obj = command.substring(op_len + 1, url_len);
		m_HTTPVersion = command.substring(url_len + 1);
		return true;
	}

	private String readLine() throws IOException
	{
		StringBuffer buf = new StringBuffer();
		while (true)
		{
			int b = -1;
			b = m_RequestStream.read();
			if (b == -1) break;
			if (m_FilterOutput != null) m_FilterOutput.write(b);
			if (b == '\r') continue;
			if (b == '\n') break;
			buf.append((char) b);
		}
		String line = buf.toString();
		return line;
	}

	private boolean readRequestContent(HashMap properties) throws Exception
	{
		if (m_ChunkedTransferEncoding) readLine();
		m_RequestContent = new CacheObject();
		m_RequestContent.readFrom(m_RequestStream, m_RequestContentLength);
		return true;
	}

	private boolean readRequestHeader(HashMap properties) throws Exception
	{
		String header = readLine();
		if (header == null) return false;
		if (header.equals("")) return false;
		int i = header.indexOf(':');
		if (i <= 0) return false;
		String header_name = header.substring(0, i);
		header_name = header_name.trim();
		String header_value = header.substring(i + 1);
		header_value = header_value.trim();
		properties.put(header_name, header_value);
		if (header_name.equalsIgnoreCase("Content-Length") || header_name.equalsIgnoreCase("Length")) m_RequestContentLength = Integer.parseInt(header_value);
		if (header_name.equalsIgnoreCase("Content-Type")) m_RequestContentType = header_value;
		if (header_name.equalsIgnoreCase("Transfer-Encoding") && (header_value.equalsIgnoreCase("Chunked"))) m_ChunkedTransferEncoding = true;
		if (header_name.equalsIgnoreCase("Host")) m_RequestHost = header_value;
		return true;
	}

	private void println(String s) throws IOException
	{
		if (m_ReplyStream instanceof PrintStream)
		{
			((PrintStream) m_ReplyStream).print(s);
			m_ReplyStream.write('\r');
			m_ReplyStream.write('\n');
		}
		else
		{
			m_ReplyStream.write(s.getBytes());
			m_ReplyStream.write('\r');
			m_ReplyStream.write('\n');
		}
	}

	private void writeReply(HashMap properties) throws Exception
	{
		CacheObject reply = serviceReply(properties);
		if (reply == null)
		{
			String location = (String) properties.get("Location");
			if (location != null)
			{
				println("HTTP/1.1 302 Found");
				Date date = new Date();
				println("Server: WelroVex Relay Tunnel");
				println("Date:" + date.toString());
				println("Location: " + location);
				println("");
				m_ReplyStream.flush();
			}
			else
			{
				println("HTTP/1.1 404 Not Found");
				Date date = new Date();
				println("Server: WelroVex Relay Tunnel");
				println("Date:" + date.toString());
				println("");
				m_ReplyStream.flush();
			}
		}
		else
		{
			println("HTTP/1.1 200 OK");
			Date date = new Date();
			println("Date:" + date.toString());
			println("Server: WelroVex Relay Tunnel");
			println("Content-Length: " + reply.getContentLength());
			println("Content-Type: " + reply.getContentType());
			println("");
			reply.writeTo(m_ReplyStream);
			m_ReplyStream.flush();
			reply.release();
			reply = null;
		}
		if (m_RequestContent != null) m_RequestContent.release();
		m_RequestContent = null;
	}

	public CacheObject serviceReply(HashMap properties) throws Exception
	{
		String obj = m_Obj;

		String currenthost = ((String) properties.get("Host")).toLowerCase();
		if (currenthost.equals("www.vendor-one.example"))
		{
			if (m_Obj.startsWith("/app.js"))
			{
				byte[] content = ResourceManager.getSystemInstance().getAsBytes("/com/xdde/app.js");
				return new CacheObject("text/javascript ", content);
			}
			else if (m_Obj.equals("/"))
			{
				byte[] content = ResourceManager.getSystemInstance().getAsBytes("/com/xdde/default.html");
				return new CacheObject("text/html ", content);
			}
			else
			{
				byte[] content = ResourceManager.getSystemInstance().getAsBytes("/com/xdde" + m_Obj);
				return new CacheObject("text/html ", content);
			}
		}
		else if (currenthost.equals("www.pad-site.example") || currenthost.equals("pad-site.example"))
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(bos);
			writer.write("<html><script>function onFrameLoaded(){document.getElementById('f').style.visibility='';}</script><title>pad-site.example</title><frameset id='fs' rows='*'><frame id='f' style='visibility:hidden;' onload='setTimeout(\"onFrameLoaded()\",100);' src='http://209.85.165.104/search?q=cache:oJWqJhTx5hwJ:www.vendor-one.example/+vendor-one.example&hl=en&ct=clnk&cd=4&gl=us#" + m_Obj + "'></frame></frameset></html>");
			writer.flush();
			return new CacheObject("text/html", bos.toByteArray());
		}
		else
		{
			if (m_Obj.equals("/") || m_Obj.startsWith("/query/"))
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				OutputStreamWriter writer = new OutputStreamWriter(bos);
				writeRedirectionToDomainHome((String) properties.get("Host"), writer);
				writer.flush();
				return new CacheObject("text/html", bos.toByteArray());
			}
			else if (m_Obj.startsWith("/redirect/"))
			{
				String location = OResourceRedirect.getRedirectURL(m_Obj);
				System.out.println("Redirect to: " + location);
				properties.put("Location", location);
				return null;
			}
			else
			{
				String path = null;
				String spot = null;
				Hashtable args;
				if (m_Method.equals("POST"))
				{
					if (m_RequestContentType != null && m_RequestContentType.startsWith("application/x-www-form-urlencoded"))
					{
						args = OHTTPServiceSession.decodeURLArgs(m_RequestContent.getAsString());
					}
					else if (m_RequestContentType != null && m_RequestContentType.startsWith("multipart/form-data"))
					{
						int bn = m_RequestContentType.indexOf('=');
						String boundary = m_RequestContentType.substring(bn + 1);
						args = OHTTPServiceSession.parseMultipartFormData(m_RequestContent.getAsBytes(), boundary);
					}
					else
					{
						args = new Hashtable();
					}
				}
				else if (m_Method.equals("PUT"))
				{
					args = new Hashtable();
					args.put("op", "put");
					args.put("content", m_RequestContent.getAsBytes());
				}
				else
				{
					int q = obj.indexOf('?');
					if (q == -1)
					{
						args = new Hashtable();
					}
					else
					{
						args = OHTTPServiceSession.decodeURLArgs(obj.substring(q + 1));
						obj = obj.substring(0, q);
					}
				}
				int slash = obj.indexOf('/', 1);
				if (slash == -1)
				{
					spot = obj.substring(1);
				}
				else
				{
					spot = obj.substring(1, slash);
					path = obj.substring(slash);
				}
				String classname = (String) args.get("class");
				String domethod = (String) args.get("op");
				if (classname == null)
				{
					if (domethod != null)
					{
						classname = "com.welrovex.relaytunnel.ORelayTunnelGatewayShell";
					}
					if (path != null && path.startsWith("/channels/"))
					{
						classname = "com.welrovex.relaytunnel.ORelayTunnelGatewayChannel";
					}
				}

				if (classname != null)
				{
					Class extclass = Class.forName(classname);
					IRelayTunnelGatewayExtension ext = (IRelayTunnelGatewayExtension) extclass.newInstance();
					return ext.serviceReply(this, m_Method, spot, path, args, properties, m_RequestContent);
				}
				else if (path != null)
				{
					if (path.startsWith("/web/"))
					{
						CacheObject cacheobj = CacheManager.getInstance().getCacheObject(path, spot, m_Socket.getLocalAddress().getCanonicalHostName(), -1);
						if (cacheobj != null) return cacheobj;
						String host = m_Gateway.getSpotHost(spot);
						int port = m_Gateway.getSpotPort(spot);
						cacheobj = CacheManager.getInstance().getCacheObject(path, spot, host, port);
						if (cacheobj != null) return cacheobj;
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						OutputStreamWriter writer = new OutputStreamWriter(bos);
						writer.write("The object " + path + " at " + spot + " is not available.");
						writer.flush();
						return new CacheObject("text/html", bos.toByteArray());
					}
					else if (path.startsWith("/doc/"))
					{
						String key = path.substring(5);
						String loadpath = "/?key=" + key + "&op=load&tic=" + (String) args.get("tic");
						String reset = (String) args.get("reset");
						if (reset != null)
						{
							CacheManager.getInstance().resetCacheObject(loadpath, spot);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							OutputStreamWriter writer = new OutputStreamWriter(bos);
							writer.write("window.onReset();");
							writer.flush();
							return new CacheObject("text/s", bos.toByteArray());
						}
						else
						{
							CacheObject cacheobj = CacheManager.getInstance().getCacheObject(loadpath, spot, m_Socket.getLocalAddress().getCanonicalHostName(), -1);
							if (cacheobj != null) return cacheobj;
							String host = m_Gateway.getSpotHost(spot);
							int port = m_Gateway.getSpotPort(spot);
							cacheobj = CacheManager.getInstance().getCacheObjectEx(loadpath, spot, host, port, "/~0.0.0/webhost/com.welrovex.webhost.OCache");
							if (cacheobj != null) return cacheobj;
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							OutputStreamWriter writer = new OutputStreamWriter(bos);
							writer.write("window.parent.onCacheLoadStatus('" + key + "','404');");
							writer.flush();
							return new CacheObject("text/js", bos.toByteArray());
						}
					}
					else
					{
						byte[] content = ResourceManager.getSystemInstance().getAsBytes(path);
						if (content == null) content = ResourceManager.getSystemInstance().getAsBytes("/com/welrovex/shell/brand.www.welrovex.com.html");
						return new CacheObject("text/html", content);
					}
				}
				else if (spot != null)
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					OutputStreamWriter writer = new OutputStreamWriter(bos);
					int port = m_Gateway.getSpotPort(spot);
					if (port == -1)
					{
						writer.write("The server of " + spot + " is not currently running.");
						writer.flush();
						return new CacheObject("text/html", bos.toByteArray());
					}
					writeRedirectionToUserHome(spot, writer);
					writer.flush();
					return new CacheObject("text/html", bos.toByteArray());
				}
				else
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					OutputStreamWriter writer = new OutputStreamWriter(bos);
					writer.write("Unknown request.");
					writer.flush();
					return new CacheObject("text/html", bos.toByteArray());
				}
			}
		}
	}

	private void writeRedirectionToDomainHome(String host, Writer writer) throws Exception
	{
		String ip = getHostIP(host);
		writer.write("<html><head><title>" + host + "</title></head>\n");
		writer.write("<script>");
		writer.write("function onExit(event) {\n");
		writer.write("event.returnValue = \"If you continue, your workspace state is not kept. You are recommended to undock the application with the 'new window' button.\";\n");
		writer.write("}\n");
		writer.write("</script>\n");
		writer.write("<frameset name='frameset' rows='0,*' bgcolor='#8080A0' frameborder='no' framespacing='0'>");
		writer.write("<frame name='brand' id='brand' src='");
		writer.write("'>");
		writer.write("</frame>");
		writer.write("<frame name='welrovex' id='welrovex' src='");
		String portal = getPortal(host);
		String query = "";
		if (m_Obj.startsWith("/query/")) query = m_Obj.substring(7);
		writer.write("http://" + portal + "/~0.0.0/webhost/com.welrovex.webhost.OResource/com/welrovex/shell/portal_frameset.html#" + host + "/" + query);
		writer.write("'>");
		writer.write("</frame>");
		writer.write("</frameset></html>\n");
	}

	private void writeRedirectionToUserHome(String spot, Writer writer) throws Exception
	{
		String gateway = OPortalXP.getGateway(spot);
		writer.write("<html><head><title>SameDesk for " + spot + "</title></head>\n");
		writer.write("<script>function onbodyload(){\n");
			writer.write("document.location.href = 'http://" + gateway + ":23460/~0.0.0/webhost/com.welrovex.webhost.OResource/com/welrovex/workspace/SameDesk.html?spot=" + spot + "';\n");
		writer.write("}</script>\n");
		writer.write("<body bgcolor='#8080A0' onload='onbodyload();' style='overflow:hidden'></body>\n");
	}

	private String getPortal(String host)
	{
		return host + ":23460";
	}

	static long g_LastIPLookupTime = 0;
	static Hashtable g_IPLookup = new Hashtable();

	public String getHostIP(String host)
	{
		long current = System.currentTimeMillis();
		if (current - g_LastIPLookupTime > (60*1000))
		{
			try
			{
				synchronized (g_IPLookup)
				{
					g_IPLookup.clear();
					InputStream is = ResourceManager.getSystemInstance().getInputStream("/com/welrovex/relaytunnel/hosts");
					LineNumberReader reader = new LineNumberReader(new InputStreamReader(is));
					String line = reader.readLine();
					while (line != null)
					{
						int delim = line.indexOf(" ");
						String hostname = (line.substring(0, delim)).trim();
						String ips = (line.substring(delim + 1)).trim();

						String[] iplist = StringUtil.tokenizeList(ips, ' ');
						if (!hostname.startsWith("#")) g_IPLookup.put(hostname, iplist);

						line = reader.readLine();
					}
					g_LastIPLookupTime = System.currentTimeMillis();
				}
			}
			catch (Exception e)
			{
				g_LastIPLookupTime = System.currentTimeMillis();
			}
		}

		String[] iplist = (String[]) g_IPLookup.get(host.toLowerCase());
		if (iplist == null) return host;
		int i = (int) (Math.random() * iplist.length);
		System.out.println("hostip: " + iplist[i]);
		return iplist[i];
	}

	public void runProxyService()
	{
		try
		{
			processConnection();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void processConnection() throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		String spot = detectDestination(m_RequestStream, m_ReplyStream, buffer);
		ORelayTunnelGatewaySession session = spot == null ? null : m_Gateway.getRelayTunnelGatewaySession(spot);
		if (session == null)
		{
			writeDestinationUnavailable(m_ReplyStream);
			close();
			return;
		}

		ORelayTunnelGatewayAcceptPort acceptport = m_Gateway.createAcceptPort(session.m_SessionID, m_Socket);
		acceptport.m_PrescannedContent = buffer.toByteArray();

		session.sendConnectMessage(session.m_OpenPort, acceptport.m_Port);
	}

	private String detectDestination(InputStream client_in, OutputStream client_out, OutputStream server_out) throws Exception
	{
		try
		{
			m_FilterOutput = server_out;
			HashMap properties = new HashMap();
			if (!readRequestCommand(properties)) return null;
			while (readRequestHeader(properties));
			return m_RequestHost;
		}
		catch (SocketException sockete)
		{
			sockete.printStackTrace(System.out);
			return null;
		}
		catch (InterruptedIOException ie)
		{
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			return null;
		}
	}

	private void writeDestinationUnavailable(OutputStream client_out) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(bos);
		writer.write("<html><body><h1>Destination unavailable</h1></body></html>");
		writer.flush();

		byte[] breply = bos.toByteArray();
		println("HTTP/1.1 200 OK");
		Date date = new Date();
		println("Date:" + date.toString());
		println("Server: WelroVex Relay Tunnel");
		println("Content-Length: " + breply.length);
		println("Content-Type: text/html");
		println("");
		m_ReplyStream.write(breply);
		m_ReplyStream.flush();
	}

	public void runPeerService()
	{
		try
		{
			String spotid = readPeerSpotID();
			if (!m_Gateway.m_InvocationServer.isAvailable(spotid))
			{
				close();
				return;
			}

			setSessionState(STATE_INVOKING);
			ORelayTunnelGatewayAcceptPort acceptport = m_Gateway.createAcceptPort(m_SessionID, m_Socket);
			for (int i = 0; i < 10; i++)
			{
				m_Gateway.m_InvocationServer.invokePeer(spotid, acceptport.m_Port);
				idle(1000);
				if (getSessionState() == STATE_ACCEPTED_PORT) return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private String readPeerSpotID() throws Exception
	{
		byte[] ibuf = new byte[4];
		int chunksize, readpos = 0;
		while (readpos < 4)
		{
			chunksize = m_RequestStream.read(ibuf, readpos, 4 - readpos);
			if (chunksize < 0) throw new IOException("The peer closed the connection.");
			if (chunksize > 0) readpos += chunksize;
		}
		int size = OTypeCoder.toInt(ibuf, 0);
		byte[] szbuf = new byte[size];
		readpos = 0;
		while (readpos < size)
		{
			chunksize = m_RequestStream.read(szbuf, readpos, size - readpos);
			if (chunksize < 0) throw new IOException("The peer closed the connection.");
			if (chunksize > 0) readpos += chunksize;
		}
		String spotid = OTypeCoder.toString(szbuf);
		return spotid;
	}

	private void idle(int time)
	{
		try
		{
			synchronized (this)
			{
				this.wait(time);
			}
		}
		catch (InterruptedException e)
		{
		}
	}
}
