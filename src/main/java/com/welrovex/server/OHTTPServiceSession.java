/*
 * Serves one HTTP connection: main loops, and each pass drains server events, clears per-request
 * state and listeners, then parses one request (request line, headers, then a fixed-length or
 * chunked body). Each parsed step is handed to the service and to the listeners registered for
 * that request. Reply helpers write the status line, headers, a blank line and the body straight
 * to m_Out. Keep-alive is switched by Connection headers on either side and by service-end events,
 * and the loop stops when it is off or a request fails. Static helpers turn query strings,
 * urlencoded bodies or multipart bodies into a Hashtable of arguments, and the instance getters
 * cache what they derive.
 */
package com.welrovex.server;

import com.welrovex.system.OMessageAddress;
import com.welrovex.system.URIUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.SocketException;
import java.util.Hashtable;

public
class OHTTPServiceSession
	extends OServerSession
{



/**
 * Codes that readRequestCommand stores in m_OpCode after a case-insensitive match of the method; a
 * method not listed leaves m_OpCode at 0, the value main resets it to before each request.
 */
public static
final 
int
	GET	         = 1,
	POST         = 2,
	PUT          = 3,
	DELETE       = 4,
	HEAD         = 5,
	OPTIONS      = 6,
	TRACE        = 7,
	CONNECT      = 8,
	MKCOL        = 11,
	MOVE         = 12,
	COPY         = 13,
	PROPFIND     = 14,
	PROPPATCH    = 15,
	LOCK         = 16,
	UNLOCK       = 17,
    REPORT       = 21,
	VERSION_CONTROL = 22,
	CHECKOUT = 23,
	CHECKIN = 24,
	UNCHECKOUT = 25,
	LABEL = 26,
	UPDATE = 27,
	MERGE = 28,
	ACL = 29;

/**
 * readRequestHeader matches CONTENT_LENGTH and CONTENT_TYPE ignoring case, while
 * notifyRequestHeader and writeReplyHeader compare CONNECTION with exact case.
 */
public
static
final 
String
	
	// common headers 
	ACCEPT_RANGES = "Accept-Ranges",
	ACCEPT_CHARSET = "Accept-Charset",
	ACCEPT_ENCODING = "Accept-Encoding",
	ACCEPT_LANGUAGE = "Accept-Language",
	ALLOW = "Allow",
	AUTHORIZATION = "Authorization",
	BYTES = "Bytes",
	CACHE_CONTROL = "Cache-Control",
	CONNECTION = "Connection",
	DATE = "Date",
	DAV = "DAV",
	DESTINATION = "Destination",
	ETAG = "ETag",
	EXPECT = "Expect",
	EXPIRES =  "Expires",

	COOKIE = "Cookie",
	
	CONTENT_ENCODING = "Content-Encoding",
	CONTENT_LANGUAGE = "Content-Language",
	CONTENT_LENGTH = "Content-Length",
	CONTENT_LOCATION = "Content-Location",
	CONTENT_MD5 = "Content-MD5",
	CONTENT_TYPE = "Content-Type",
	CONTENT_RANGE = "Content-Range",

	IF_MATCH = "If-Match",
	IF_MODIFIED_SINCE = "If-Modified-Since",
	IF_NONE_MATCH = "If-None-Match",
	IF_RANGE = "If-Range",
	IF_UNMODIFIED_SINCE = "If-Unmodified-Since",
	LAST_MODIFIED = "Last-Modified",
	LOCATION = "Location",
	MS_AUTHOR_VIA = "MS-Author-Via",
	OVERWRITE = "Overwrite",
	PRAGMA = "Pragma",
	RANGE = "Range",
	SERVER = "Server",
	SET_COOKIE = "Set-Cookie",
	USER_AGENT = "User-Agent",
	WWW_AUTHENTICATE = "WWW-Authenticate";
	




	/**
	 * Receives onRequestCommand for each parsed request line, ahead of any listener.
	 */
	public
	OHTTPService
		m_HTTPService = null;

	/**
	 * Optional parsed address set through setMessageAddress; when present, getRequestPath takes
	 * its path and a GET argument lookup takes its parameters instead of parsing m_RequestObj.
	 */
	private
	OMessageAddress
		m_MessageAddress = null;

	private
	int
		m_OpCode = 0;
		
	/**
	 * m_RequestObj is the raw target from the request line, query included; m_RequestPath caches
	 * the part before '?'.
	 */
	private
	String
		m_RequestObj = null,
		m_RequestPath = null;

	/**
	 * Set from a Content-Length or Length header, or to the decoded total after chunked reading;
	 * any positive value makes doRequest read a body, even for GET.
	 */
	private
	int
		m_RequestContentLength = 0;

	private
	String
		m_RequestContentType = null;

	/**
	 * Whole body after readRequestContent; getRequestArgs parses bytes 0 to m_RequestContentLength
	 * of it.
	 */
	private
	byte[]
		m_RequestContent = null;

	/**
	 * Lazy cache for getRequestArgs, cleared at the start of every request.
	 */
	private
	Hashtable
		m_RequestArgs = null;
	
	/**
	 * Room for four listeners between resets; removeListeners empties it before each request, so
	 * listeners are registered per request.
	 */
	private	
	IOHTTPServiceSessionListener
		m_Listeners[] = new IOHTTPServiceSessionListener[4];
		
	private
	int
		m_ListenerCount = 0;

	/**
	 * Starts true; a Connection close header on request or reply, or a service-end event, clears
	 * it, and main then stops after the current request.
	 */
	private	
	boolean
		m_KeepAlive = true;
		
	/**
	 * Set by a Transfer-Encoding header of Chunked (any case); switches readRequestContent to
	 * chunk decoding.
	 */
	private	
	boolean
		m_ChunkedTransferEncoding = false;

	
	/**
	 * Treats the content as a POST body, so form-encoded or multipart content is parsed before the
	 * query string in request_obj is considered.
	 */
	public
	static
	Hashtable getRequestArgs(String request_content_type, String request_obj, byte[] request_content, int request_content_begin, int request_content_len)
		throws IOException
	{
		return getRequestArgs(POST, request_content_type, request_obj, request_content, request_content_begin, request_content_len);
	}
		
	/**
	 * Only POST with an x-www-form-urlencoded or multipart/form-data type parses the body; every
	 * other case decodes the text after the first '?' in request_obj, or returns an empty table
	 * when there is none, so request_obj must be non-null there.
	 */
	public
	static
	Hashtable getRequestArgs(int opcode, String request_content_type, String request_obj, byte[] request_content, int request_content_begin, int request_content_len)
		throws IOException
	{
		if (opcode == OHTTPServiceSession.POST)
		{
			if (request_content_type != null && request_content_type.startsWith("application/x-www-form-urlencoded"))
			{
				
				// Bytes are decoded with the platform default charset; begin and len select the
				// body slice.
				String urlargs = new String(request_content, request_content_begin, request_content_len);								
				Hashtable args = decodeURLArgs(urlargs);
				return args;
				
			}
			
			if (request_content_type != null && request_content_type.startsWith("multipart/form-data"))
			{
				
				// The boundary is everything after the first '=' of the type, so
				// "multipart/form-data; boundary=XyZ" gives "XyZ"; the whole array is passed on,
				// not the begin/len slice.
				int bn = request_content_type.indexOf('=');
				String boundary = request_content_type.substring(bn + 1);
				Hashtable args = parseMultipartFormData(request_content, boundary);
				return args;
				
			}			
			
		}		
		
		int q = request_obj.indexOf('?');
		if (q == -1)
		{		
			Hashtable args = new Hashtable();
			return args;
		}
		else
		{
			Hashtable args = decodeURLArgs(request_obj.substring(q + 1));
			return args;
		}
		
	}	
	
	/**
	 * Subscribes only to the two service-end events, which processServerEvents turns into a
	 * keep-alive stop.
	 */
	public
	OHTTPServiceSession(OServer server, OHTTPService service)
		throws Exception
	{
	
		super(server);
		
		m_HTTPService = service;
		
		int[] event_types = new int[2];
		event_types[0] = OServerEvent.ON_SERVICE_END_SIGNAL;
		event_types[1] = OServerEvent.ON_SERVICE_END;
		setInterestedServerEvents(event_types);
		
	}	
	
	/**
	 * Events are drained before each request, so a service end lets the request in progress finish
	 * and then ends the loop.
	 */
	public
	void main()
		throws Exception
	{
		
		boolean
			request_success;
			
		do
        {
								
            processServerEvents();			
			// Every per-request field is reset so cached path, arguments and address from the
			// previous request are not reused; m_MessageAddress must be set again per request.
			m_MessageAddress = null;
		    m_OpCode = 0;
			m_RequestObj = null;
			m_RequestPath = null;
			m_RequestContentLength = 0;
			m_RequestContentType = null;
			m_RequestContent = null;
			m_RequestArgs = null;
			m_ChunkedTransferEncoding = false;
			// Listeners last one request; ones added while the service handles onRequestCommand
			// still receive that command, because notifyRequestCommand reads m_ListenerCount after
			// the service returns.
			removeListeners();           
            request_success = doRequest();			
			// Flushes whatever reply was written, whether or not the request succeeded.
			m_Out.flush();
			
        }		      
		while(m_KeepAlive && request_success);
        
		
	}	
		
	/**
	 * Appends in order; every notify method walks from last to first, so the newest listener hears
	 * each event first.
	 */
	public
	void addListener(IOHTTPServiceSessionListener listener)
	{
		m_Listeners[m_ListenerCount] = listener;
		m_ListenerCount++;
	}
		
	public
	void removeListeners()
	{
		for (int i = 0; i < m_ListenerCount; i++)
		{
			m_Listeners[i] = null;
		}
		m_ListenerCount = 0;
	}
	
	public
	boolean getKeepAlive()
	{
		return m_KeepAlive;		
	}
	
	public
	int getRequestOpCode()
	{
		return m_OpCode;
	}
	
	public
	void setKeepAlive(boolean keepalive)
	{
		m_KeepAlive = keepalive;
	}
	
	/**
	 * For GET with a message address carrying parameters, those are returned as-is; otherwise the
	 * static parser runs on the current opcode, content type, target and body, and the result is
	 * cached until the next request.
	 */
	public
	Hashtable getRequestArgs()
		throws Exception
	{
		if (m_RequestArgs != null) return m_RequestArgs;
		
		if (m_OpCode == GET && m_MessageAddress != null && m_MessageAddress.m_Parameters != null)
		{
	      m_RequestArgs = m_MessageAddress.m_Parameters;
		  return m_RequestArgs;
		}
		else
		{
			m_RequestArgs = getRequestArgs(m_OpCode, m_RequestContentType, m_RequestObj, m_RequestContent, 0, m_RequestContentLength);
			return m_RequestArgs;
		}
	}
	
	/**
	 * Order of preference: cached value, message address path, then m_RequestObj up to '?', so
	 * "/a/b?x=1" gives "/a/b"; m_RequestObj must be set when no address is.
	 */
	public
	String getRequestPath()
	{

		if (m_RequestPath != null) return m_RequestPath;

		if (m_MessageAddress != null)
		{
			m_RequestPath = m_MessageAddress.m_Path;
			return m_RequestPath;
		}
		
		int 
			q = m_RequestObj.indexOf('?');
			
		if (q == -1)
		{
			m_RequestPath = m_RequestObj;
			return m_RequestPath;
        }
        else
        {
            m_RequestPath = m_RequestObj.substring(0, q);
            return m_RequestPath;
        }        

	}
	
	public
	OMessageAddress getMessageAddress()
	{
		return m_MessageAddress;
	}
	
	public
	void setMessageAddress(OMessageAddress msgadr)
	{
		m_MessageAddress = msgadr;
	}
	
	public
	void writeReplyStatus(String reply)
		throws IOException
	{
		
		println(reply);
		
	}	

	/**
	 * Writes "name: value"; an exact Connection/close pair also clears keep-alive so main ends
	 * after this reply.
	 */
	public
	void writeReplyHeader(String header_name, String header_value)
		throws IOException
	{
		
		println(header_name + ": " + header_value);
		if (header_name.equals(CONNECTION) && header_value.equals("close"))
		{
			m_KeepAlive = false;
		}
	}
		
	/**
	 * The empty line ends the header block; call it after status and headers and before any
	 * content.
	 */
	public
	void writeReplyContentBegin()
		throws IOException
	{
		println("");
	}
	
	/**
	 * Content goes straight to the connection with no length or chunk framing added, so the
	 * headers written earlier must describe it.
	 */
	public
	void writeReplyContent(ByteArrayOutputStream stream)
		throws IOException
	{
		
		stream.writeTo(m_Out);
		
	}	

	public
	void writeReplyContent(byte[] buf, int begin, int len)
		throws IOException
	{
		
		m_Out.write(buf, begin, len);
		
	}
	
	public
	OutputStream getReplyContentStream()
		throws IOException
	{
		
		return m_Out;
		
	}	

	
	
	/**
	 * Pushes buffered reply bytes out without closing the connection.
	 */
	public
	void writeReplyContentEnd()
		throws IOException
	{
		m_Out.flush();
	}
	
	/**
	 * The target is stored before any handler runs so getRequestPath and getRequestArgs work
	 * inside onRequestCommand.
	 */
	private
	void notifyRequestCommand(String op, String obj, String http_ver)
		throws Exception
	{
		m_RequestObj = obj;
		m_HTTPService.onRequestCommand(this, op, obj, http_ver);
		for (int i = m_ListenerCount - 1; i >= 0; i--)
		{
			m_Listeners[i].onRequestCommand(this, op, obj, http_ver);
		}
	}
	
	/**
	 * Both name and value are matched with exact case: "Connection: close" turns keep-alive off,
	 * "Connection: Keep-alive" turns it on, and other spellings leave it unchanged.
	 */
	private
	void notifyRequestHeader(String name, String value)
		throws Exception
	{
		if (name.equals(CONNECTION) && value.equals("close")) setKeepAlive(false);        

		if (name.equals(CONNECTION) && value.equals("Keep-alive")) setKeepAlive(true);

		for (int i = m_ListenerCount - 1; i >= 0; i--)
		{
			m_Listeners[i].onRequestHeader(this, name, value);
		}
	}

	/**
	 * Called once per request with the complete body, after all headers and, for chunked bodies,
	 * after trailers.
	 */
	private
	void notifyRequestContent(byte[] content, int begin, int len)
		throws Exception
	{
		for (int i = m_ListenerCount - 1; i >= 0; i--)
		{
			m_Listeners[i].onRequestContent(this, content, begin, len);
		}
	}
	
	private
	void notifyRequestComplete()
		throws Exception
	{
		for (int i = m_ListenerCount - 1; i >= 0; i--)
		{
			m_Listeners[i].onRequestComplete(this);
		}
	}
		
	/**
	 * A false result ends main's loop. Socket errors and interrupted reads end the connection; any
	 * other exception is printed and returns true, so the next request is read if keep-alive is
	 * still on.
	 */
	private
	boolean doRequest()
	{

		try		
		{		
			
			// False when the stream has ended or the request line is empty or has no space.
			if (!readRequestCommand()) return false;
			
			
			// read header
			while(readRequestHeader());
			
			// read content if any
			if ((m_OpCode == POST || m_OpCode == PUT || m_OpCode == PROPFIND || m_RequestContentLength > 0 || m_ChunkedTransferEncoding) && !readRequestContent())return false;
									

			// Fires after the body, or straight after the headers when no body is read.
			notifyRequestComplete();
			
			return true;
						
		}
	          
		catch (SocketException sockete)
		{
			// The target is printed only when the request line got far enough to set it.
			if (m_RequestObj != null)System.out.println(
				"Socket exception at: " + m_RequestObj);			
			sockete.printStackTrace(System.out);			
			return false;
		}
		catch (InterruptedIOException ie)
		{
			if (m_RequestObj != null)System.out.println(
				"Disconnected with: " + m_RequestObj);			
			return false;
		}
	    catch (Exception e)
		{
	      
	    	if (m_RequestObj != null)System.out.println("Exception while loading: " + m_RequestObj);
	        e.printStackTrace(System.out);		
	        return true;
	        	                   
		}
		
	}

	/**
	 * Splits at the first two spaces: "GET /x?a=1 HTTP/1.1" gives op "GET", obj "/x?a=1", http_ver
	 * "HTTP/1.1". An IOException while reading is treated like end of stream.
	 */
	private
	boolean readRequestCommand()
		throws Exception
	{
			
		String command;		
		try
		{									
			command = readLine();			
		}
	    catch(IOException eIO)
		{				
			command = null;            
		}		
				
		if (command == null || command.equalsIgnoreCase(""))return false;				
		
		
		int 
			op_len = command.indexOf(' ');
			
		if (op_len == -1) return false;
		
		int
			url_len = command.indexOf(' ', op_len + 1);
			
		String
			op = command.substring(0, op_len),
			obj = command.substring(op_len + 1, url_len),
			http_ver = command.substring(url_len + 1);		
				
			
		if (op.equalsIgnoreCase("GET"))
		{
            m_OpCode = OHTTPServiceSession.GET;
        }
        else if (op.equalsIgnoreCase("POST"))
        {
            m_OpCode = OHTTPServiceSession.POST;
        }    
        else if (op.equalsIgnoreCase("PUT"))
        {
            m_OpCode = OHTTPServiceSession.PUT;
        }        
        else if (op.equalsIgnoreCase("DELETE"))
        {
            m_OpCode = OHTTPServiceSession.DELETE;
        }        
        else if (op.equalsIgnoreCase("HEAD"))
        {
            m_OpCode = OHTTPServiceSession.HEAD;
        } 
        else if (op.equalsIgnoreCase("OPTIONS"))
        {
            m_OpCode = OHTTPServiceSession.OPTIONS;
        } 
        else if (op.equalsIgnoreCase("TRACE"))
        {
            m_OpCode = OHTTPServiceSession.TRACE;
        }
        else if (op.equalsIgnoreCase("CONNECT"))
        {
            m_OpCode = OHTTPServiceSession.CONNECT;
        } 
        else if (op.equalsIgnoreCase("MKCOL"))
        {
            m_OpCode = OHTTPServiceSession.MKCOL;
        }         
        else if (op.equalsIgnoreCase("MOVE"))
        {
            m_OpCode = OHTTPServiceSession.MOVE;
        } 
        else if (op.equalsIgnoreCase("COPY"))
        {
            m_OpCode = OHTTPServiceSession.COPY;
        }                           
        else if (op.equalsIgnoreCase("PROPFIND"))
        {
            m_OpCode = OHTTPServiceSession.PROPFIND;
        }         
        else if (op.equalsIgnoreCase("PROPPATCH"))
        {
            m_OpCode = OHTTPServiceSession.PROPPATCH;
        }
        else if (op.equalsIgnoreCase("LOCK"))
        {
            m_OpCode = OHTTPServiceSession.LOCK;
        }
        else if (op.equalsIgnoreCase("UNLOCK"))
        {
            m_OpCode = OHTTPServiceSession.UNLOCK;
        }
        else if (op.equalsIgnoreCase("REPORT"))
        {
            m_OpCode = OHTTPServiceSession.REPORT;
        }
        else if (op.equalsIgnoreCase("VERSION-CONTROL"))
        {
            m_OpCode = OHTTPServiceSession.VERSION_CONTROL;
        }
        else if (op.equalsIgnoreCase("CHECKOUT"))
        {
            m_OpCode = OHTTPServiceSession.CHECKOUT;
        }
        else if (op.equalsIgnoreCase("CHECKIN"))
        {
            m_OpCode = OHTTPServiceSession.CHECKIN;
        }				
        else if (op.equalsIgnoreCase("UNCHECKOUT"))
        {
            m_OpCode = OHTTPServiceSession.UNCHECKOUT;
        }				
        else if (op.equalsIgnoreCase("LABEL"))
        {
            m_OpCode = OHTTPServiceSession.LABEL;
        }				
        else if (op.equalsIgnoreCase("UPDATE"))
        {
            m_OpCode = OHTTPServiceSession.UPDATE;
        }				
        else if (op.equalsIgnoreCase("MERGE"))
        {
            m_OpCode = OHTTPServiceSession.MERGE;
        }				
        else if (op.equalsIgnoreCase("ACL"))
        {
            m_OpCode = OHTTPServiceSession.ACL;
        }
        
        // Notified even for an unlisted method, with m_OpCode still 0.
        notifyRequestCommand(op, obj, http_ver);
			
		return true;
		
	}	
	
	/**
	 * Chunked mode reads hex size lines, data and their line endings until a zero size, then
	 * trailer headers; otherwise exactly m_RequestContentLength bytes are read. False means the
	 * stream ended early or the length was negative.
	 */
	private
	boolean readRequestContent()
		throws Exception
	{
		int
			m;
		
		if (m_ChunkedTransferEncoding)
		{
		
			ByteArrayOutputStream
			   bos = new ByteArrayOutputStream();
		
			int
				chunksize;

			do
			{
				String
					szchunksize = readLine();
			
				// Sizes are hex, so "1a" means 26 bytes; a size of 0 marks the last chunk.
				chunksize = Integer.parseInt(szchunksize, 16);
				if (chunksize == 0) break;
				
				byte[] 
				    buf = new byte[chunksize];
				
				int
					readpos = 0,
					chunkread;
				
				while(readpos < chunksize)
				{
					chunkread = m_In.read(buf, readpos, chunksize - readpos);
					// End of stream inside a chunk fails the request; a read of 0 bytes just loops
					// again.
					if (chunkread < 0) return false;
					if (chunkread > 0)  readpos += chunkread;
				}				
				
				bos.write(buf);
				// Discards the line ending that follows each chunk's data.
				readLine();
									
										
			} while(true);
			
			while(readRequestHeader());		
		
			// The length becomes the decoded total so getRequestArgs and listeners see every
			// chunk.
			m_RequestContent = bos.toByteArray();
			m_RequestContentLength = m_RequestContent.length;
			notifyRequestContent(m_RequestContent, 0, m_RequestContentLength);
		}			
		else
		{			
			int
				readsize = 0;		
			
			// memory follows the bytes that arrive, not the length the client announced
			if (m_RequestContentLength < 0) return false;
			m_RequestContent = new byte[Math.min(m_RequestContentLength, 4096)];		
			        
			while(readsize < m_RequestContentLength)
			{
				// The buffer doubles when full, capped at the declared length: for 10000 bytes it
				// grows 4096, 8192, 10000; the 2L keeps the doubling from overflowing int.
				if (readsize == m_RequestContent.length)
					m_RequestContent = java.util.Arrays.copyOf(m_RequestContent, (int) Math.min(m_RequestContentLength, 2L * readsize));
				m = m_In.read(
					m_RequestContent,
					readsize,
					m_RequestContent.length - readsize);
				
				// End of stream before the declared length fails the request.
				if (m < 0)return false;
				readsize += m;
			}
			
			notifyRequestContent(m_RequestContent, 0, m_RequestContentLength);
		}
				
		return true;
			
		
	}

	/**
	 * Returns false on end of stream, a blank line, or a line with nothing before ':', which ends
	 * the header loop. Name and value are trimmed, and a non-numeric length throws
	 * NumberFormatException to doRequest.
	 */
	private
	boolean readRequestHeader()
		throws Exception
	{
				
		String header = readLine();
		
		
		if (header == null)	return false;
		if (header.equals(""))return false;
			
		int i = header.indexOf(':');
		if (i <= 0)return false;
			
		String
			header_name = header.substring(0, i);
		header_name = header_name.trim();
			
		String
			header_value = header.substring(i+1);
		header_value = header_value.trim();		
			
		if (header_name.equalsIgnoreCase(OHTTPServiceSession.CONTENT_LENGTH) || header_name.equalsIgnoreCase("Length"))
		{
			// A later length header overwrites an earlier one.
			m_RequestContentLength = Integer.parseInt(header_value);
		}
			
		if (header_name.equalsIgnoreCase(OHTTPServiceSession.CONTENT_TYPE))
		{
			m_RequestContentType = header_value;
		}					

		// Only the exact value "chunked" in any case matches; a list such as "gzip, chunked" does
		// not.
		if (header_name.equalsIgnoreCase("Transfer-Encoding") && header_value.equalsIgnoreCase("Chunked"))
		{
			m_ChunkedTransferEncoding = true;
		}					
			
		notifyRequestHeader(header_name, header_value);			
			
		return true;
		
	}	

	
	// /Create a Hashtable of arguments / values
	// / From the url arg string
	public
	static
	Hashtable decodeURLArgs(String args)
	{
		
		// Splits on '&' and hands each piece to addPair: "a=1&b=2&a=3" yields a to "1,3" and b to
		// "2". A trailing '&' adds no empty pair, since n then equals len and the loop stops.
		int n = 0;
		int len = args.length();
		Hashtable table = new Hashtable();		
		if (len == 0) return table;
		while (n < len)

		{	
			int lastn = n;
			n = args.indexOf('&', lastn);
			if (n == -1)
			{			
				String
					pair = args.substring(lastn);
				
				addPair(table, pair);
				
				break;				
			}			
			String
				pair = args.substring(lastn, n);
			addPair(table, pair);
			n++;
		}
			
		return table;
		
	}
	
	
	/**
	 * No '=' stores the raw text with value ""; a trailing '=' stores the undecoded name with
	 * value ""; otherwise name and value are both decoded by URIUtil.decodeURLArg. Repeats are
	 * joined with commas.
	 */
	private
	static
	void addPair(Hashtable table, String pair)
	{
		int 
			n = pair.indexOf('=');
		String
			prop,
			value;			
		
		if (n == -1)
		{			
			prop = pair;
			value = "";
		}			
		else
		{
			if (n == pair.length() - 1)
			{				
				prop = pair.substring(0, pair.length() - 1);
				value = "";
			}
			else
			{
				prop = URIUtil.decodeURLArg(pair.substring(0, n));
				value = URIUtil.decodeURLArg(pair.substring(n + 1));				
			}
		}
			
		String prev_value = (String)table.get(prop);
		if (prev_value != null)
		{
			table.put(prop, prev_value + "," + value);
		}
		else
		{
			table.put(prop, value);
		}
		
	}

	
	/**
	 * Scans assuming the content opens with "--", the boundary and a line break: each part's
	 * header runs to CRLFCRLF, its body runs until the bytes just read equal the boundary, and two
	 * more bytes are skipped to reach the next header. With boundary "B" and content
	 * "--B\r\nH\r\n\r\nX\r\n--B\r\n", the header starts at 5, the body at 10, the boundary match
	 * lands at 16, giving header "H", body "X" and a next header at 18. Scanning stops at the end
	 * of data or when no boundary is found.
	 */
	public
	static
	Hashtable parseMultipartFormData(byte[] request_content, String boundary_string)
		throws IOException
	{

		Hashtable
			data = new Hashtable();
		
		boolean
			found_boundary = false;
			
		int
			header_begin,
			header_len,
			body_begin,
			body_len,
			body_end = 0,
			i;
					
		
		byte[] boundary = boundary_string.getBytes();			
		byte boundary_lastbyte = boundary[boundary.length - 1];		
				
		i = 4 + boundary.length; // 2 for \r\n and 2 for "--"
		int len = request_content.length;
		
		do
		{

			header_begin = i;			
			i++;			
			found_boundary = false;
												
			for (; i < len; i++)
			{
				if (request_content[i - 4] == '\r' &&
							request_content[i - 3] == '\n' &&
							request_content[i - 2] == '\r' &&
							request_content[i - 1] == '\n')
				{
					found_boundary = true;					
					break;
				}                                              					
			}																					
		
			// reachd end of request content?
			if (i >= len)break;
			
			if (!found_boundary)
			{	
				System.out.println("error parsing multipart header");
				break;
			}
						
			found_boundary = false;
			body_begin = i;			
			// Subtracts the four CRLFCRLF bytes so the header text excludes them.
			header_len = body_begin - header_begin - 4;
			
			i++;
			
			
			// read until body end
			String header = new String(request_content, header_begin, header_len);
			
			
			while (i < len)
			{
				// Only the boundary's last byte is checked first; the full comparison runs just on
				// a match.
				byte b = request_content[i - 1];
				
				if (b != boundary_lastbyte)
				{
					i++;
					continue;
				}
				
				// possible end
				found_boundary = true;
				for (int j = 0; j < boundary.length; j++)
				{
					if (request_content[i - boundary.length + j] != boundary[j])
					{
						found_boundary = false;
						break;
					}
				}                                                                                                  
				
				if (found_boundary)
				{
					body_end = i;
					// Excludes the boundary plus the four bytes of CRLF and "--" that precede it.
					body_len = body_end - body_begin - boundary.length - 4;
					parsePart(data, request_content, header_begin, header_len, body_begin, body_len);
					break;
				}
				
				i++;
			}
			
			if (i >= len)
			{
				break;
			}
			
			if (!found_boundary)
			{
				System.out.println("error parsing multipart header");
				break;
			}
			
			i+=2;                                                      
			
		}
		while(true);
		
		
		return data;                                                                 
	
	}
	
	/**
	 * Header text uses the default charset. A one-line header gives a text field keyed by the
	 * quoted name, so `form-data; name="age"` stores "age" with the body as a String. A second
	 * line marks a file: `name="f"; filename="a.txt"` gives key "f" and filename "a.txt", the type
	 * comes after ':' on line two, and an OFileRep is built from the array, offset, length and
	 * type.
	 */
	public
	static
	void parsePart(Hashtable data, byte[] request_content, int header_begin, int header_len, int body_begin, int body_len)
		throws IOException
	{
		String
			header_line1,
			header_line2;
												
		// we have a part
		String header = new String(request_content, header_begin, header_len);
		BufferedReader header_reader = new BufferedReader(new StringReader(header));
		

		header_line1 = header_reader.readLine();
		header_line2 = header_reader.readLine();
				
		header_line1 = header_line1.trim();
				
		if (header_line2 == null)
		{
			
			int n = header_line1.indexOf('=');
			String key = header_line1.substring(n + 2, header_line1.length()-1);
			Object body = new String(request_content, body_begin, body_len);
			data.put(key, body);
			
		}			
		else // parse file
		{
			int 
				n1 = header_line1.indexOf('='),
				n2 = header_line1.indexOf(';', n1),
				n3 = header_line1.indexOf('=', n2);
			String
				key = header_line1.substring(n1 + 2, n2-1),
				filename = header_line1.substring(n3 + 2, header_line1.length() - 1),
				type;				
				
			n3 = header_line2.indexOf(':');
			type = header_line2.substring(n3 + 1);
			type = type.trim();
			
			OFileRep ref = new OFileRep(filename, request_content, body_begin, body_len, type);
			data.put(key, ref);									
		}
		
	}	
	
	
	
	/**
	 * Drains every pending event; either end event clears keep-alive, and other types are ignored.
	 */
	protected
	void processServerEvents()
		throws Exception
	{
		OServerEvent
			event;

		for(event = getNextServerEvent(); event != null; event = getNextServerEvent())								
		{						
			switch(event.m_Type)
			{					
				case OServerEvent.ON_SERVICE_END:
				case OServerEvent.ON_SERVICE_END_SIGNAL:
					setKeepAlive(false);
					break;
			}						
		}
		
	}	
	

}
