/*
 * Serves WebDAV requests over a storage shell. service() sets the DAV headers, creates a new
 * OWebDAVStorageShell for the request and dispatches on the request opcode to one handler per
 * method; each handler returns the HTTP status code to send. Handlers turn the request path into a
 * storage path through the shell, check whether it exists and whether it is a folder, then either
 * write a body to the reply stream or return a bare status. Conditional headers are checked by the
 * testIf* helpers against the shell's ETag and modification time. Recursive folder operations
 * collect per-item results in a MultiStatus, which outputMultiStatus renders as XML for a 207
 * reply.
 */
package com.welrovex.server;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.MultiStatus;
import com.welrovex.system.ResourceManager;
import com.welrovex.system.Status;
import com.welrovex.system.StringUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OWebDAVServerSessionListener extends ODefaultHTTPServerSessionListener
{
/**
 * Set at the start of service() and cleared in its finally block, so the handlers rely on being
 * reached through service().
 */
protected OWebDAVStorageShell m_Shell;

public OWebDAVServerSessionListener()
{
}

/**
 * Standalone probe: opens a socket on port 80, sends a depth-1 PROPFIND with an empty body, and
 * prints every byte of the raw response until the server closes the connection.
 */
public static void main(String[] args)
{
	try
    {
		Socket socket = new Socket("192.168.0.4",80);
		InputStream in = socket.getInputStream();
		OutputStream outs = socket.getOutputStream();
		PrintStream out = new PrintStream(new BufferedOutputStream(outs));
		
		out.println("PROPFIND /testwebdav/ HTTP/1.1");
		out.println("Depth:1");
		out.println("translate:f");
		out.println("User-Agent:Microsoft-WebDAV-MiniRedir/5.1.2600");
		out.println("Host:192.168.0.4");
		out.println("Content-Length:0");
		out.println("Pragma:no-cache");
		
		// The empty line ends the header block; without it the server would keep waiting for more
		// headers.
		out.println("");
		// The PrintStream wraps a buffered stream, so nothing reaches the socket until this flush.
		out.flush();
		while(true)
		{
			int r = in.read();
			if(r==-1)
				break;
			// Each byte is cast to a char on its own, so multi-byte UTF-8 text in the reply prints
			// as separate characters.
			System.out.print((char)r);
		}
		socket.close();
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    }

    
	
}

/**
 * Returns the HTTP status for the reply, and any opcode not listed falls through to 501. The DAV
 * and MS-Author-Via headers are set before dispatch, so they are in place whichever handler runs.
 */
@Override
public int service(OutputStream reply) throws Exception
{
    try
    {
        setReplyHeader("DAV" , "1, 2");
        setReplyHeader("MS-Author-Via" , "DAV");
        // A new shell is made for each request, and the finally block drops it so it does not
        // outlive the request.
        m_Shell = new OWebDAVStorageShell(this);

        int opcode = getRequestOpCode();
        switch(opcode)
        {
        case OHTTPServiceSession.GET :
        	return serviceGet(reply);
        case OHTTPServiceSession.POST :
        	return servicePost(reply);
        case OHTTPServiceSession.PUT :
          	return servicePut(reply);
        case OHTTPServiceSession.DELETE:
        	return serviceDelete(reply);
        case OHTTPServiceSession.HEAD :
        	return serviceHead(reply);
        case OHTTPServiceSession.OPTIONS :
        	return serviceOptions(reply);
        case OHTTPServiceSession.TRACE :
        	return serviceTrace(reply);
        case OHTTPServiceSession.CONNECT :
        	return serviceConnect(reply);

        case OHTTPServiceSession.MKCOL :
        	return serviceMkCol(reply);
        case OHTTPServiceSession.MOVE :
        	return serviceMove(reply);
        case OHTTPServiceSession.COPY :
        	return serviceCopy(reply);
        case OHTTPServiceSession.PROPFIND:
        	return servicePropFind(reply);
        case OHTTPServiceSession.PROPPATCH:
        	return servicePropPatch(reply);
   
        case OHTTPServiceSession.LOCK:
        	return serviceLock(reply);
        case OHTTPServiceSession.UNLOCK:
        	return serviceUnlock(reply);

        case OHTTPServiceSession.REPORT:
        	return serviceReport(reply);
        case OHTTPServiceSession.VERSION_CONTROL:
        	return serviceVersionControl(reply);
        case OHTTPServiceSession.CHECKOUT:
        	return serviceCheckOut(reply);
        case OHTTPServiceSession.CHECKIN:
        	return serviceCheckIn(reply);
        case OHTTPServiceSession.UNCHECKOUT:
        	return serviceUncheckout(reply);
        case OHTTPServiceSession.LABEL:
        	return serviceLabel(reply);
        case OHTTPServiceSession.UPDATE:
        	return serviceUpdate(reply);
        case OHTTPServiceSession.MERGE:
        	return serviceMerge(reply);
        case OHTTPServiceSession.ACL:
        	return serviceACL(reply);
        }
        return 501;
    }
    finally
    {
        m_Shell = null;
    }
}

/**
 * A request path naming a stored folder gets its trailing slash from toStoragePath, which is how
 * isFolder tells the two cases apart. A missing item gives 404.
 */
protected int serviceGet(OutputStream reply) throws Exception
{
	String path = m_Shell.toStoragePath(getRequestPath());
	if(!m_Shell.exists(path))
		return 404;
	if(m_Shell.isFolder(path))
	{
		return serviceGetFolder(path,reply);
	}
	else
	{
		return serviceGetDocument(path,reply);
	}
}

/**
 * Checks preconditions in a fixed order: If-None-Match (304 with ETag), If-Match (412),
 * If-Modified-Since (304), If-Unmodified-Since (412). Only then is the whole document loaded,
 * since even a range reply needs its total length.
 */
protected int serviceGetDocument(String path,OutputStream reply) throws Exception
{
	String etag = m_Shell.getETag(path);
	Date last_modified = m_Shell.getLastModified(path);
	
	if(!testIfNoneMatch(etag))
	{
		setReplyHeader("ETag", etag);
		return 304;
	}
	if(!testIfMatch(etag))
	{
		return 412;
	}
	if(!testIfModifiedSince(last_modified))
	{
		return 304;
	}
	if(!testIfUnmodifiedSince(last_modified))
	{
		return 412;
	}
	
 	byte[] doc = m_Shell.getDocumentAsBytes(path);
 	
 	// A Bytes header is used when Range is absent, and in either case only one dash-separated
 	// range is read.
 	String range = getRequestHeader("Range");
 	if(range==null)
 		range = getRequestHeader("Bytes");
 	String if_range = getRequestHeader("If-Range");
 	
 	// Any If-Range header makes the handler send the full document without evaluating its
 	// validator.
 	if(range != null  && if_range == null)
 	{
 		int dash = range.indexOf('-');
 		if(dash!=-1)
 		{
 			int ibegin = 0;
 			int iend = doc.length;
 			
 			// Start is the text between '=' and the dash, and end is the inclusive value after it.
 			// E.g. "bytes=10-19" on a 100-byte document gives ibegin 10 and iend 20, a 10-byte
 			// body and Content-Range "bytes 10-19/100", while "bytes=90-" keeps iend at 100. A
 			// value with no '=' is read from its first character.
 			String sz_begin = range.substring(range.indexOf('=')+1,dash).trim();
 			String sz_end = range.substring(dash+1).trim();
 			// Non-numeric bounds make parseInt throw NumberFormatException, which propagates out
 			// of service().
 			if(sz_begin.length()>0)
 				ibegin = Integer.parseInt(sz_begin);
 			if(sz_end.length()>0)
 				iend = Math.min(Integer.parseInt(sz_end)+1, doc.length);
 			
 			setReplyHeader("ETag", etag);
 			setReplyHeader("Content-Range", "bytes " + ibegin + "-" + (iend-1) + "/" + doc.length);
 			reply.write(doc,ibegin,iend-ibegin);
 			return 206;
 		}
 	}
	setReplyHeader("ETag", etag);
 	reply.write(doc,0,doc.length);
	return 200;
}

/**
 * Sets the folder's ETag header but writes no listing, so a GET on a folder answers 501.
 */
protected int serviceGetFolder(String path,OutputStream reply) throws Exception
{
	String etag = m_Shell.getETag(path);
	setReplyHeader("ETag", etag);
	
	return 501;
}

protected int servicePost(OutputStream reply) throws Exception
{
    return 501;
}

/**
 * For an existing item, every failed precondition, including If-None-Match and If-Modified-Since,
 * yields 412. A folder target is refused with 403 only after those checks. The body is taken from
 * the request content buffer by offset and length.
 */
protected int servicePut(OutputStream reply) throws Exception
{
	String path = m_Shell.toStoragePath(getRequestPath());
	if(m_Shell.exists(path))
	{
		String etag = m_Shell.getETag(path);
		Date last_modified = m_Shell.getLastModified(path);
		
		if(!testIfNoneMatch(etag))
			return 412;
		if(!testIfMatch(etag))
			return 412;
		if(!testIfModifiedSince(last_modified))
			return 412;
		if(!testIfUnmodifiedSince(last_modified))
			return 412;
		if(m_Shell.isFolder(path))
			return 403;
		
  		m_Shell.setDocumentAsBytes(path,m_RequestContent,m_RequestContentBegin,m_RequestContentLength);

  		return 200;
	}
	else
	{
  		// A new item is created with no precondition checks, and both branches answer 200.
  		m_Shell.newDocumentAsBytes(path,m_RequestContent,m_RequestContentBegin,m_RequestContentLength);

  		return 200;
	}
}

/**
 * The shell deletes folders recursively and is given a MultiStatus for per-item results. An empty
 * status list gives 204; otherwise the list is sent with 207.
 */
protected int serviceDelete(OutputStream reply) throws Exception
{
	String path = m_Shell.toStoragePath(getRequestPath());
  
    if(m_Shell.exists(path))
    {
    	if(m_Shell.isFolder(path))
    	{
    		MultiStatus mstatus = new MultiStatus();

    		m_Shell.deleteFolder(path,mstatus);
    	    if (mstatus.getStatusCount() == 0)
    	    	return 204;
       		outputMultiStatus(mstatus,reply);

    	    return 207;
    	}
    	else
    	{
    		m_Shell.deleteDocument(path);

    		return 204;
    	}
    }
    else
    	return 404;
}
    
/**
 * Runs the full GET handler, including its conditional checks and the body write.
 */
protected int serviceHead(OutputStream reply) throws Exception
{
	return serviceGet(reply);
}

protected int serviceOptions(OutputStream reply) throws Exception
{
	String path = m_Shell.toStoragePath(getRequestPath());

	// "*" and the root answer with the document Allow list before any existence check; other paths
	// get 404 when missing.
	if (path.equals("*") || path.equals("/"))
		return serviceDocumentOptions(reply);

	if(m_Shell.exists(path))
	{
		if(m_Shell.isFolder(path))
			return serviceDocumentOptions(reply);
		else
			return serviceFolderOptions(reply);
	}
	else
		return 404;
}

/**
 * This Allow list includes GET and HEAD.
 */
protected int serviceDocumentOptions(OutputStream reply) throws Exception
{
	setReplyHeader("Allow","OPTIONS, GET, HEAD, DELETE, TRACE, PROPFIND, PROPPATCH, COPY, MOVE, PUT, LOCK, UNLOCK");
    setReplyHeader("Accept-Ranges" , "bytes");

	return 200;
}

/**
 * Same as the document answer except that GET and HEAD are left out.
 */
protected int serviceFolderOptions(OutputStream reply) throws Exception
{
	setReplyHeader("Allow","OPTIONS, DELETE, TRACE, PROPFIND, PROPPATCH, COPY, MOVE, PUT, LOCK, UNLOCK");
    setReplyHeader("Accept-Ranges" , "bytes");

	return 200;
}

protected int serviceTrace(OutputStream reply) throws Exception
{
    return 501;
}

protected int serviceConnect(OutputStream reply) throws Exception
{
    return 501;
}

/**
 * Refuses with 405 when anything already exists at the path. The shell appends the folder slash if
 * the request lacked it, and success gives 201.
 */
protected int serviceMkCol(OutputStream reply) throws Exception
{
    String path = m_Shell.toStoragePath(getRequestPath());
    if (m_Shell.exists(path))
        return 405;
    
    m_Shell.newFolder(path,null);

    return 201;
}

/**
 * Checks run in order: the source must exist (404), a Destination header is required (400), and
 * moving onto itself or into its own subtree is refused (403). An existing destination is refused
 * with 412 only when Overwrite is F, in any case; any other or missing value allows replacement.
 * Success gives 204 if the destination existed before and 201 otherwise, or 207 with the
 * MultiStatus body when entries were recorded.
 */
protected int serviceMove(OutputStream reply) throws Exception
{
	MultiStatus mstatus;
	
    String path = m_Shell.toStoragePath(getRequestPath());
    if (!m_Shell.exists(path))
        return 404;
    
    String destination_request_path = getRequestHeader("Destination");
    if (destination_request_path == null)
        return 400;
    
    // The Destination header may be a full URL, since toStoragePath keeps only its path part.
    String destpath = m_Shell.toStoragePath(destination_request_path);
    // E.g. moving /a/ to /a/b/ is caught because /a/b/ starts with /a/; for a document source only
    // exact equality counts.
    if (m_Shell.isAncestorOrSelf(path, destpath))
        return 403;

    boolean preexisted = false;
    if (m_Shell.exists(destpath))
    {
        preexisted = true;
        String overwrite = getRequestHeader("Overwrite");
        if (overwrite != null && overwrite.equalsIgnoreCase("F"))
            return 412;
    }
    
    if (m_Shell.isFolder(path))
    {
	    mstatus = new MultiStatus();
	    m_Shell.moveFolder(path, destpath,mstatus);
	    
	    if (mstatus.getStatusCount() == 0)
	    	return (preexisted)?204:201;
	    
	    outputMultiStatus(mstatus,reply);
	    return 207;
    }
    else
    {
        m_Shell.moveDocument(path, destpath);

  		return (preexisted)?204:201;
    }
}

/**
 * Uses the same checks, Overwrite rule and status choices as serviceMove, but the source stays in
 * place.
 */
protected int serviceCopy(OutputStream reply) throws Exception
{
	MultiStatus mstatus;
	
    String path = m_Shell.toStoragePath(getRequestPath());
    if (!m_Shell.exists(path))
        return 404;
    
    String destination_request_path = getRequestHeader("Destination");
    if (destination_request_path == null)
        return 400;
    
    String destpath = m_Shell.toStoragePath(destination_request_path);
    if (m_Shell.isAncestorOrSelf(path, destpath))
        return 403;

    boolean preexisted = false;
    if (m_Shell.exists(destpath))
    {
        preexisted = true;
        String overwrite = getRequestHeader("Overwrite");
        if (overwrite != null && overwrite.equalsIgnoreCase("F"))
            return 412;
    }
    
    if (m_Shell.isFolder(path))
    {
	    mstatus = new MultiStatus();
	    m_Shell.copyFolder(path, destpath,mstatus);
	    
	    if (mstatus.getStatusCount() == 0)
	    	return (preexisted)?204:201;
	    
	    outputMultiStatus(mstatus,reply);
	    return 207;
    }
    else
    {
        m_Shell.copyDocument(path, destpath);

  		return (preexisted)?204:201;
    }
}

/**
 * Builds the whole multistatus document in memory as UTF-8, writes it in one piece and answers
 * 207. The request body is decoded and printed to standard output but does not choose which
 * properties are returned.
 */
protected int servicePropFind(OutputStream reply) throws Exception
{
	String path = m_Shell.toStoragePath(getRequestPath());
	if(!m_Shell.exists(path))
		return 404;
	setReplyHeader("Content-Type" , "text/xml");
	
	String request = OTypeCoder.toString(getRequestContent());
	System.out.println("PROPFIND: " + request);

	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	OutputStreamWriter writer = new OutputStreamWriter(bos, "UTF-8");

writer.write("<?xml version=\"1.0\"?><a:multistatus xmlns:b=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\" xmlns:c=\"xml:\" xmlns:a=\"DAV:\">");
	writePropFindResponse(path, writer);

// Only a Depth header of exactly "1" adds the direct children; "0", "infinity" or no header yields
// the target alone.
if("1".equals(getRequestHeader("Depth")))
{
	String[] children = m_Shell.listFolder(path);
	for(int i=0;i<children.length;i++)
		writePropFindResponse(children[i], writer);
}

writer.write("</a:multistatus>");
	writer.flush();
	reply.write(bos.toByteArray());
	
	return 207;
}

/**
 * Writes one response element for the item with a fixed property set and status 200.
 */
protected void writePropFindResponse(String path, Writer writer) throws Exception
{
	boolean folder = m_Shell.isFolder(path);
	// Takes the last path segment without a folder's trailing slash, because the search for '/'
	// starts at length-2. "/docs/a/" gives "a" and "/docs/f.txt" gives "f.txt". For "/" the search
	// from -1 finds nothing and Math.max keeps the end at 1, giving "/".
	String name = path.substring(path.lastIndexOf('/', path.length() - 2) + 1, folder ? Math.max(path.length() - 1, 1) : path.length());
	Date last_modified = m_Shell.getLastModified(path);
	// Both formatters are set to GMT so that the literal 'Z' and 'GMT' suffixes match the
	// formatted time.
	SimpleDateFormat tz = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
	SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
	tz.setTimeZone(TimeZone.getTimeZone("GMT"));
	rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
	// Folders get no type lookup, and documents with no guessed type fall back to
	// application/octet-stream.
	String type = folder ? null : ResourceManager.getSystemInstance().guessMIMEType(name);

// The content length comes from loading the entire document, and creationdate reuses the
// last-modified time. Only the display name is escaped, for & and <.
writer.write("<a:response><a:href>" + m_Shell.toWebDAVPath(path) + "</a:href><a:propstat><a:status>HTTP/1.1 200 OK</a:status><a:prop><a:getcontentlength b:dt=\"int\">" + (folder ? 0 : m_Shell.getDocumentAsBytes(path).length) + "</a:getcontentlength><a:creationdate b:dt=\"dateTime.tz\">" + tz.format(last_modified) + "</a:creationdate><a:displayname>" + name.replace("&", "&amp;").replace("<", "&lt;") + "</a:displayname><a:getetag>" + m_Shell.getETag(path) + "</a:getetag><a:getlastmodified b:dt=\"dateTime.rfc1123\">" + rfc1123.format(last_modified) + "</a:getlastmodified>");
writer.write((folder ? "<a:resourcetype><a:collection/></a:resourcetype>" : "<a:resourcetype/>") + "<a:supportedlock/><a:ishidden b:dt=\"boolean\">0</a:ishidden><a:iscollection b:dt=\"boolean\">" + (folder ? 1 : 0) + "</a:iscollection><a:getcontenttype>" + (type != null ? type : "application/octet-stream") + "</a:getcontenttype></a:prop></a:propstat></a:response>");
}

protected int servicePropPatch(OutputStream reply) throws Exception
{
    return 501;
}

protected int serviceLock(OutputStream reply) throws Exception
{
	return 501;
}

protected int serviceUnlock(OutputStream reply) throws Exception
{
	return 501;
}

protected int serviceReport(OutputStream reply) throws Exception
{
	return 501;
}

protected int serviceVersionControl(OutputStream reply) throws Exception
{
	return 501;
}

protected int serviceCheckOut(OutputStream reply) throws Exception
{
	return 501;
}

protected int serviceCheckIn(OutputStream reply) throws Exception
{
	return 501;
}

protected int serviceUncheckout(OutputStream reply) throws Exception
{
	return 501;
}

protected int serviceLabel(OutputStream reply) throws Exception
{
	return 501;
}

protected int serviceUpdate(OutputStream reply) throws Exception
{
	return 501;
}

protected int serviceMerge(OutputStream reply) throws Exception
{
	return 501;
}

protected int serviceACL(OutputStream reply) throws Exception
{
	return 501;
}

/**
 * Returns false when If-None-Match should stop the request. With "*" it fails when the shell finds
 * the etag on a catalog folder or one of its direct children. With a list it fails when an entry
 * equals the etag exactly, quotes included. No header gives true.
 */
protected boolean testIfNoneMatch(String etag) throws Exception
{
	if("*".equals(getRequestHeader("If-None-Match")))
	{
		return !m_Shell.existsETag(etag);
	}
	
	String sz_if_none_match = getRequestHeader("If-None-Match");
	if(sz_if_none_match != null)
	{
		String[] list_if_none_match = StringUtil.tokenizeStringList(sz_if_none_match,',');
		for(int i=0;i<list_if_none_match.length;i++)
		{
			if(list_if_none_match[i].equals(etag))
				return false;
		}
	}
	return true;
}

/**
 * With "*" it passes only when the etag exists in the shell. With a list it passes when any entry
 * equals the etag and fails otherwise. No header passes.
 */
protected boolean testIfMatch(String etag) throws Exception
{
	if("*".equals(getRequestHeader("If-Match")))
	{
		return m_Shell.existsETag(etag);
	}

	String sz_if_match = getRequestHeader("If-Match");
	if(sz_if_match != null)
	{
		String[] list_if_match = StringUtil.tokenizeStringList(sz_if_match,',');
		for(int i=0;i<list_if_match.length;i++)
		{
			if(list_if_match[i].equals(etag))
				return true;
		}
	}
	return sz_if_match == null;
}

/**
 * Compares whole seconds, since HTTP dates carry no milliseconds. E.g. a modification at
 * 12:00:00.900 against If-Modified-Since 12:00:00 has equal seconds and gives false. An
 * unparseable date makes parse throw ParseException.
 */
protected boolean testIfModifiedSince(Date last_modified) throws Exception
{
	String sz_last_modified_since = getRequestHeader("If-Modified-Since");
	if(sz_last_modified_since == null)
		return true;
	DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
	Date date_last_modified_since = format.parse(sz_last_modified_since);

	if(last_modified.getTime() / 1000 > date_last_modified_since.getTime() / 1000)
		return true;
	return false;
}

/**
 * Passes when the item's time in seconds is at or before the header date, so equal seconds still
 * pass; no header passes.
 */
protected boolean testIfUnmodifiedSince(Date last_modified) throws Exception
{
	String sz_last_unmodified_since = getRequestHeader("If-Unmodified-Since");
	if(sz_last_unmodified_since == null)
		return true;
	DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
	Date date_last_unmodified_since = format.parse(sz_last_unmodified_since);
	
	if(last_modified.getTime() / 1000 <= date_last_unmodified_since.getTime() / 1000)
		return true;
	return false;
}

/**
 * Writes one response element per recorded status. The element body depends on the request opcode:
 * DELETE and MOVE each have a renderer, and other opcodes leave the element empty.
 */
protected void outputMultiStatus(MultiStatus mstatus,OutputStream reply) throws Exception
{
	int opcode = getRequestOpCode();
	
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	OutputStreamWriter writer = new OutputStreamWriter(bos);
	
	writer.write("<?xml version=\"1.0\" encoding=\"utf-7\" ?>\n");
	writer.write("<D:multistatus xmlns:D=\"DAV:\">\n");

	int n = mstatus.getStatusCount();
	for(int i=0;i<n;i++)
	{
		writer.write("<D:response>\n");

		Status status = mstatus.getStatus(i);
		switch(opcode)
		{
		case OHTTPServiceSession.DELETE:
			outputDeleteStatus(status,writer);
			break;
		case OHTTPServiceSession.MOVE:
			outputMoveStatus(status,writer);
			break;
		}

		writer.write("</D:response>\n");
	}

	writer.write("</D:multistatus>\n");
	writer.flush();
	reply.write(bos.toByteArray());
}

/**
 * Reads the item path and numeric status from the status's property bag, then writes them as an
 * href mapped by the shell and an HTTP/1.1 status line built by lookupReplyStatus.
 */
protected void outputDeleteStatus(Status status,Writer writer) throws Exception
{
	String path = status.getPropertyBag().getStringProperty("path");
	int statuscode = status.getPropertyBag().getIntProperty("status");

	writer.write("<D:href>" + m_Shell.toWebDAVPath(path)+ "</D:href>");
	writer.write("<D:status>HTTP/1.1 " + lookupReplyStatus(statuscode) + "</D:status>");
}

/**
 * Renders the same href and status pair as outputDeleteStatus.
 */
protected void outputMoveStatus(Status status,Writer writer) throws Exception
{
	String path = status.getPropertyBag().getStringProperty("path");
	int statuscode = status.getPropertyBag().getIntProperty("status");

	writer.write("<D:href>" + m_Shell.toWebDAVPath(path)+ "</D:href>");
	writer.write("<D:status>HTTP/1.1 " + lookupReplyStatus(statuscode) + "</D:status>");
}

}
