/*
 * Handles one HTTP request at a time for an OHTTPServiceSession. The session pushes the command,
 * headers and body into per-request fields, then calls onRequestComplete. That method builds
 * default reply headers and calls service, which subclasses override to fill an in-memory reply
 * buffer or to name a ResourceManager resource to stream. It then writes the status line, the
 * headers and the body, and wipes all request state in clearSession. The default service treats
 * the request object as a resource name and refuses names that contain a ".." segment.
 */
package com.welrovex.server;

import com.welrovex.system.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class ODefaultHTTPServerSessionListener implements IOHTTPServiceSessionListener
{
	public OHTTPServiceSession m_Session;
	public String m_RequestOp;
	public String m_RequestObj;
	/**
	 * Holds the buffer passed to onRequestContent by reference; the body is the slice from
	 * m_RequestContentBegin of length m_RequestContentLength.
	 */
	protected byte[] m_RequestContent;
	protected int m_RequestContentBegin;
	protected int m_RequestContentLength;
	/**
	 * Filled lazily from the session by getRequestArg and dropped again by clearSession.
	 */
	protected Hashtable m_RequestArgs;
	private Hashtable m_RequestHeaders;
	private Hashtable m_ReplyHeaders;
	protected ByteArrayOutputStream m_ReplyContent;
	/**
	 * Set during onRequestComplete from the resource size when a resource is named, otherwise from
	 * the buffer size.
	 */
	protected long m_ReplyContentLength;
	
	public ODefaultHTTPServerSessionListener()
	{
		m_RequestHeaders = new Hashtable();
		m_ReplyHeaders = new Hashtable();
	}
	
	/**
	 * Clears only the two header tables; request fields, the resource name and the delete flag are
	 * left as they are.
	 */
	public void reset()
	{
		m_RequestHeaders = new Hashtable();
		m_ReplyHeaders = new Hashtable();
	}
	
	/**
	 * Starts a new request: it binds the session and gives it fresh header tables. It does not
	 * clear the body, the arguments or the delete flag; clearSession resets those at the end of
	 * the previous reply.
	 */
	public void onRequestCommand(OHTTPServiceSession session, String op, String obj, String http_ver) throws Exception
	{
		this.m_Session = session;
		this.m_RequestOp = op;
		this.m_RequestObj = obj;
		this.m_RequestHeaders = new Hashtable();
		this.m_ReplyHeaders = new Hashtable();
		// Cleared here because service may set it, and a value left from an earlier request would
		// be streamed in place of the buffer.
		m_ReplyContentResource = null;
	}

	/**
	 * m_Session is null before onRequestCommand and after clearSession, so the session-backed
	 * getters work only while a request is in progress.
	 */
	public int getRequestOpCode()
	{ 
		return m_Session.getRequestOpCode();
	}
	
	public String getRequestOp()
	{
		return this.m_RequestOp;
	}
	
	public String getRequestObject()
	{
		return this.m_RequestObj;
	}
	
	public String getRequestPath()
	{
		return m_Session.getRequestPath(); 
	}
	
	public byte[] getRequestContent()
	{
		return this.m_RequestContent;
	}
	
	public int getRequestContentBegin()
	{
		return m_RequestContentBegin;
	}
	
	public int getRequestContentLength()
	{
		return this.m_RequestContentLength;
	}
	
	public void onRequestHeader(OHTTPServiceSession session, String name, String value) throws Exception
	{
		// A header name that repeats keeps only its last value.
		m_RequestHeaders.put(name, value);
	}
	
	/**
	 * Each call replaces the earlier one, so if the session calls this more than once, only the
	 * last chunk is kept.
	 */
	public void onRequestContent(OHTTPServiceSession session, byte[] content, int begin, int len) throws Exception
	{
		m_RequestContent = content;
		m_RequestContentBegin = begin;
		m_RequestContentLength = len;
	}

	public void onRequestComplete(OHTTPServiceSession session) throws Exception
	{
		// A fresh buffer for each request, so service always writes into an empty stream.
		this.m_ReplyContent = new ByteArrayOutputStream();
		
		String current_datetime = new Date().toString(); 
		// Defaults are set before service runs, so service can override them with setReplyHeader,
		// replace them with setReplyHeaders or wipe them with setRedirection.
		m_ReplyHeaders.put("Server", "Apahe/2.0.48 (Linux/WelroVex)");
		m_ReplyHeaders.put("Date", current_datetime);
		m_ReplyHeaders.put("Content-Type", "text/html; charset=utf-8");
		m_ReplyHeaders.put("Last-Modified", current_datetime);
		// HEAD gets "Connection: Close" and, further down, no reply body.
		if(getRequestOpCode() != OHTTPServiceSession.HEAD)
		{
			m_ReplyHeaders.put("Connection", "Keep-Alive");
		}
		else
		{
			m_ReplyHeaders.put("Connection", "Close");
		}

		int status;
		try
		{
			// service's return value is the HTTP status. Setting m_ReplyContentResource during the
			// call makes the body come from that resource and not from the buffer.
			status = service(m_ReplyContent);
		}
		catch(Exception e)
		{
			// a failing service still answers, with an error status and no content
			e.printStackTrace();
			m_ReplyContent.reset();
			m_ReplyContentResource = null;
			status = 500;
		}
		try{
			// A named resource wins over the buffer. For example, a 1024-byte resource gives
			// "Content-Length: 1024" even if the buffer also holds text. getResourceLength throws
			// FileNotFoundException when the resource is unavailable; any other exception from it
			// leaves this method.
			m_ReplyContentLength = (m_ReplyContentResource != null)?
					getResourceLength(m_ReplyContentResource): m_ReplyContent.size();
			m_ReplyHeaders.put("Content-Length", Long.toString(m_ReplyContentLength));
		}catch(FileNotFoundException e){
			// A resource that has disappeared turns the reply into a 404 with an empty body.
			m_ReplyContent.reset();
			m_ReplyContentResource = null;
			m_ReplyHeaders.put("Content-Length", "0");
			status = 404;
		}
		
        String content_type = (String)m_ReplyHeaders.get("Content-Type");
        // Exact string match, so only these three bare types get the far-future Expires header; a
        // type that carries parameters does not.
        if(content_type != null && 
        	(	content_type.equals("image/png") ||
        		content_type.equals("image/jpeg") ||
        		content_type.equals("image/gif")
        	)
        )
        {
    		m_ReplyHeaders.put("Expires", "Mon, 1 Jul 2047 12:00:00 GMT");
        }
        
		// Status codes that lookupReplyStatus does not list go out as "HTTP/1.0 200 OK".
		m_Session.writeReplyStatus(lookupReplyStatus(status));
	    // Headers are written in Hashtable enumeration order, not in the order they were put.
	    Enumeration reply_headers = m_ReplyHeaders.keys();
	    while(reply_headers.hasMoreElements())
	    {
	        String field = (String)reply_headers.nextElement();
	        m_Session.writeReplyHeader(field, (String)m_ReplyHeaders.get(field));
	    }
	    
	    if(getRequestOpCode() != OHTTPServiceSession.HEAD)
	    {
		    if(m_ReplyContentResource != null)
		    {
		    	OutputStream outstream = m_Session.getReplyContentStream();
		    	m_Session.writeReplyContentBegin();
		    	// Streams the resource in CHUNKSIZE pieces between the begin and end calls.
		    	copyResourceToStream(outstream, m_ReplyContentResource); 
		    	m_Session.writeReplyContentEnd();
		    	
		    	// Deletion happens only after the resource has been sent; the result of
		    	// File.delete is not checked.
		    	if(m_DeleteReplyContentResource)
		    	{
		    		String path = ResourceManager.getSystemInstance().getResourcePath(
		    				1, m_ReplyContentResource);
		    		File f = new File(path);
		    		f.delete();
		    	}
		    }
		    else
		    {
				m_Session.writeReplyContentBegin();
				m_Session.writeReplyContent(m_ReplyContent);
				m_Session.writeReplyContentEnd();
		    }
	    }
	    else
	    {
			// A HEAD reply still gets the begin and end calls but writes no bytes.
			m_Session.writeReplyContentBegin();
			m_Session.writeReplyContentEnd();
	    }
	    // Clearing here lets the next onRequestCommand start from empty state, and it drops the
	    // reference to the session.
	    clearSession();
	}
	
	/**
	 * Also nulls m_ReplyContent, so setReplyContent works only while service is running inside
	 * onRequestComplete.
	 */
	private void clearSession()
	{
		m_Session = null;
		m_RequestOp = null;
		m_RequestObj = null;
		m_RequestContent = null;
		m_RequestContentBegin = 0;
		m_RequestContentLength = 0;
		m_RequestArgs = null;
		m_RequestHeaders = new Hashtable();
		m_ReplyHeaders = new Hashtable();
		m_ReplyContent = null;
		m_ReplyContentLength = 0;
		m_ReplyContentResource = null;
		m_DeleteReplyContentResource = false;
	}
	
	/**
	 * Fetches the argument table from the session on first use and reuses it for the rest of the
	 * request; it needs a bound session.
	 */
	public Object getRequestArg(String arg) throws Exception
	{
		if(m_RequestArgs == null)
			m_RequestArgs = m_Session.getRequestArgs();
		return m_RequestArgs.get(arg); 
	}
	
	public String getRequestHeader(String header_name)
	{
		return (String) m_RequestHeaders.get(header_name);
	}
	
	public String getReplyHeader(String header_name)
	{
		return (String)m_ReplyHeaders.get(header_name);
	}
	
	/**
	 * The given table replaces the current one rather than merging into it, so defaults set by
	 * onRequestComplete are lost unless the table contains them. A null table is ignored.
	 */
	public void setReplyHeaders(Hashtable reply_headers)
	{
		if(reply_headers == null)
		{
			System.out.println("who does it!!!");
			return;
		}
		m_ReplyHeaders = reply_headers;
	}
	
	/**
	 * Name of a resource to stream as the reply body; null means the body comes from
	 * m_ReplyContent.
	 */
	protected String m_ReplyContentResource = null;
	protected boolean m_DeleteReplyContentResource = false;
	
	/**
	 * Default handler. When the request object is outside the resource root or not available, it
	 * writes an HTML notice to the buffer and still returns 200. Otherwise it names the object as
	 * the resource to stream.
	 */
	public int service(OutputStream reply) throws Exception
	{
		m_ReplyContentResource = m_RequestObj;
		if(!isWithinResourceRoot(m_ReplyContentResource) ||
				!ResourceManager.getSystemInstance().isAvailable(m_ReplyContentResource))
		{
			PrintStream out = new PrintStream(reply);
			out.println("<html><body>Resource not found!</body></html>");
			m_ReplyContentResource = null;
			return 200;
		}
		setReplyContentResource(m_ReplyContentResource);
		return 200;
	}
	
	/**
	 * Splits on "/" and "\", lowercases each segment and maps "%2e" to ".", then rejects any
	 * segment equal to "..". For example, "/a/%2E%2e/b" yields the segment "%2e%2e", which maps to
	 * "..", so the result is false. A null name returns true.
	 */
	public static boolean isWithinResourceRoot(String name)
	{
		if(name == null) return true;
		String[] parts = name.split("[/\\\\]");
		for(int i = 0; i < parts.length; i++)
		{
			if(parts[i].toLowerCase().replace("%2e", ".").equals(".."))
				return false;
		}
		return true;
	}
	
	public void setReplyHeader(String header_name, String header_value)
	{
		// Recreates the table when it is null.
		if(m_ReplyHeaders == null) m_ReplyHeaders = new Hashtable();
		m_ReplyHeaders.put(header_name, header_value);
	}
	
	public void setDeleteReplyContentResource(boolean flag)
	{
		this.m_DeleteReplyContentResource = flag;
	}
	
	/**
	 * Also sets Content-Type from the name's guessed MIME type, falling back to
	 * application/octet-stream. If the guess throws, the error is only printed and the previous
	 * Content-Type stays.
	 */
	public void setReplyContentResource(String filename)
	{
		m_ReplyContentResource = filename;
		try
		{
			String type = ResourceManager.getSystemInstance().guessMIMEType(filename);
			if(type != null)
				setReplyHeader("Content-Type", type);	
			else
				setReplyHeader("Content-Type", "application/octet-stream");
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Removes every header, defaults included, and leaves only "location". The status is not set
	 * here, so service must return the redirect code itself. Content-Length is added afterwards by
	 * onRequestComplete.
	 */
	public void setRedirection(String url)
	{
		m_ReplyHeaders.clear();
		m_ReplyHeaders.put("location", url);
	}
	
	public void setExpiresNow()
	{
		m_ReplyHeaders.put("Expires", "0");
	}
	
	/**
	 * Appends to the reply buffer, which exists only during onRequestComplete.
	 */
	public void setReplyContent(byte[] content, int begin, int len)
	{
		m_ReplyContent.write(content, begin, len);
	}
	
    //------------- static utility function -----------------------
	public static final int CHUNKSIZE = 4096;
    /**
     * Throws FileNotFoundException for a null or unavailable name; otherwise it returns the size
     * reported by ResourceManager.
     */
    public static int getResourceLength(String filename) throws Exception
    {
        if(filename != null)
        {
        	if(!ResourceManager.getSystemInstance().isAvailable(filename))
        	{
        		System.out.println("Requested file not found: " + filename);
        		throw new java.io.FileNotFoundException(filename);
        	}
        	return ResourceManager.getSystemInstance().getSize(filename);	
        }
        else
        {
            throw new java.io.FileNotFoundException();
        }       
    }
    /**
     * Reads until read returns -1 and writes only the bytes actually read in each pass.
     */
    public static void copyResourceToStream(OutputStream outstream, String rsrc) throws Exception
    {
        InputStream filestream = ResourceManager.getSystemInstance().getInputStream(rsrc);
        int readsize = 0;
        byte[] buf = new byte[CHUNKSIZE];
        while(readsize != -1)
        {
            readsize = filestream.read(buf, 0, CHUNKSIZE);
            if(readsize != -1) outstream.write(buf, 0, readsize);
        }
        filestream.close();
    }
    /**
     * Maps a status code to its full status line; unlisted codes, such as 306, fall through to the
     * default.
     */
    static public String lookupReplyStatus(int status)
    {
    	switch(status)
    	{
    	case 100:
    		return "HTTP/1.1 100 Continue";
    	case 101:
    		return "HTTP/1.1 101 Switching Protocols";
    	case 102:
    		return "HTTP/1.1 102 Procssing";
    	case 200:
    		return "HTTP/1.1 200 OK";
    	case 201:
    		return "HTTP/1.1 201 Created";
    	case 202:
    		return "HTTP/1.1 202 Accepted";
    	case 203:
    		return "HTTP/1.1 203 Non-Authoritative";
    	case 204:
    		return "HTTP/1.1 204 No Content";	
    	case 205:
    		return "HTTP/1.1 205 Reset Content";
    	case 206:
    		return "HTTP/1.1 206 Partial Content";
    	case 207:
    		return "HTTP/1.1 207 Multi-Status";
    	case 300:
     		return "HTTP/1.1 300 Multiple Choices";
    	case 301:
    		return "HTTP/1.1 301 Moved Permanently";
    	case 302:
    		return "HTTP/1.1 302 Moved Temporarily";
    	case 303:
    		return "HTTP/1.1 303 See Other";
    	case 304:
    		return "HTTP/1.1 304 Not Modified";
    	case 305:
    		return "HTTP/1.1 305 Not Proxy";
    	case 307:
    		return "HTTP/1.1 307 Temporary Redirect";
    	
    	case 400:
    		return "HTTP/1.1 400 Bad Request";
    	case 401:
    		return "HTTP/1.1 401 Unauthorized";
    	case 402:
    		return "HTTP/1.1 402 Payment Required";
    	case 403:
    		return "HTTP/1.1 403 Forbidden";
    	case 404:
    		return "HTTP/1.1 404 Not Found";
    	case 405:
    		return "HTTP/1.1 405 Method Not Allowed";
    	case 406:
    		return "HTTP/1.1 406 Not Acceptable";
    	case 407:
    		return "HTTP/1.1 407 Proxy Authentication Required";
    	case 408:
    		return "HTTP/1.1 408 Request Timeout";
    	case 409:
    		return "HTTP/1.1 409 Conflict";
    	case 410:
    		return "HTTP/1.1 410 Gone";
    	case 411:
    		return "HTTP/1.1 411 Length Required";
    	case 412:
    		return "HTTP/1.1 412 Precondition Failed";
    	case 413:
    		return "HTTP/1.1 413 Request Entity Too Large";
    	case 414:
    		return "HTTP/1.1 414 Request-URI Too Large";
    	case 415:
    		return "HTTP/1.1 415 Unsupported Media Type";
    	case 416:
    		return "HTTP/1.1 416 Requested Range Not Satisfiable";
    	case 417:
    		return "HTTP/1.1 417 Expectation Failed";
    	case 422: 
    		return "HTTP/1.1 422 Unprocessable Entity";
    	case 423: 
    		return "HTTP/1.1 423 Locked";	
    		
    	case 500:
    		return "HTTP/1.1 500 Internal Server Error";
    	case 501:
    		return "HTTP/1.1 501 Not Implemented";	
    	case 502:
    		return "HTTP/1.1 502 Bad Gateway";
    	case 503:
    		return "HTTP/1.1 503 Service Unavailable";
    	case 504:
    		return "HTTP/1.1 504 Gateway Timeout";
    	case 505:
    		return "HTTP/1.1 505 HTTP Version Not Supported";
    	case 507:
    		return "HTTP/1.1 507 Insufficient Storage";
    	default:
    		return "HTTP/1.0 200 OK";
    	}
    }
}
