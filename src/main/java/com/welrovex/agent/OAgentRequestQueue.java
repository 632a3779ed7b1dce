/*
 * Persistent FIFO of text requests for a single agent, kept through the web storage server under
 * /data/ plus the agent's class name as a path. Each request lives in its own document holding
 * status, id and text. A separate state document holds the last assigned id, the next id to hand
 * out and the current id. One set of current-request fields acts as a cursor: loadRequest fills it
 * from storage, and public methods move it with gotoRequest before reading or changing a status.
 * An in-memory map from request text to id speeds up lookup of unreplied requests.
 */
package com.welrovex.agent;

import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.system.ResourceManager;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;

public class OAgentRequestQueue
{
	String m_AgentClassname;
	OAgent m_Agent;
	String m_ReplyPathPrefix;
	
	public OAgentRequestQueue( OAgent agent ) throws Exception
	{
		m_Agent = agent;
		m_AgentClassname = agent.getClass().getCanonicalName();
		// Reply files live on the local file system below the resource directory; for example,
		// agent class a.b.C gives ResourceManager.g_RsrcDir/a/b/C/reply.
		m_ReplyPathPrefix = ResourceManager.g_RsrcDir + "/" + m_AgentClassname.replace( "." , "/" ) + "/reply";
		// State must load first, because refreshRequestMap scans ids downward from the last
		// assigned id.
		loadQueueState();
		refreshRequestMap();		
	}
	
	/**
	 * The new request takes the current last id, which is then incremented. For example, with last
	 * id 5 the request is saved as r5, 5 is returned and the state records 6. Because the map is
	 * keyed by text, queuing identical text again points the map at the newer id.
	 */
	public synchronized long queueRequest( String request ) throws Exception
	{
		if( m_RequestMap == null )
		{
			refreshRequestMap();
		}
		m_RequestMap.put( request , new Long( m_LastRequestID ) );
		m_CurrentRequestStatus = EAgentRequestStatus.E_QUEUED;
		m_CurrentRequest = request;
		m_CurrentRequestID = m_LastRequestID;
		m_CurrentReplyPath = makeReplyPath( m_LastRequestID );		
		saveRequest();
		m_LastRequestID++;
		saveQueueState();
		return m_CurrentRequestID;
	}
	
	public synchronized boolean hasNextRequest()
	{
		// Ids from next up to last minus one are pending, so equal values mean the queue is empty.
		return m_LastRequestID > m_NextRequestID;
	}
	
	public synchronized EAgentRequestStatus checkRequestStatus( String request ) throws Exception
	{
		gotoRequest( request );
		return m_CurrentRequestStatus;
	}
	
	public synchronized EAgentRequestStatus checkRequestStatus( long requestid ) throws Exception
	{
		loadRequest( requestid );
		return m_CurrentRequestStatus;
	}
	
	public synchronized String getNextRequest() throws Exception
	{
		if( m_NextRequestID == m_LastRequestID )
		{
			return null;
		}
		
		// State is saved before the cursor advances, so the stored next id still names the request
		// being handed out.
		saveQueueState();
		loadRequest( m_NextRequestID );
		m_NextRequestID++;
		return m_CurrentRequest;
	}
	
	public synchronized String getReplyPath( String request ) throws Exception
	{
		gotoRequest( request );
		return m_CurrentReplyPath;
	}
	
	public synchronized void setReplyStatus( String request , EAgentRequestStatus status ) throws Exception
	{
		gotoRequest( request );
		m_CurrentRequestStatus = status;
		// Replied requests leave the map, but gotoRequest can still find them by scanning storage.
		if( m_CurrentRequestStatus == EAgentRequestStatus.E_REPLIED )
		{
			m_RequestMap.remove( m_CurrentRequest );
		}
		saveRequest();
	}
	
	HashMap m_RequestMap;
	long m_CurrentRequestID = -1;
	String m_CurrentReplyPath;
	String m_CurrentRequest;
	EAgentRequestStatus m_CurrentRequestStatus;
	long m_LastRequestID;
	long m_NextRequestID;

	// Replies are grouped into folders of 1000 requests each
	private synchronized String makeReplyPath( long requestid )
	{
		// For example, request 2345 goes to folder f2 with path prefix/f2/2345, and the folder is
		// created on first use.
		long folderid = requestid / 1000;
		String folderpath = m_ReplyPathPrefix + "/f" + folderid + "/";
		String replypath = m_ReplyPathPrefix + "/f" + folderid + "/" + requestid;
		File f = new File( folderpath );
		if( !f.exists() )
		{
			f.mkdirs();
		}
		return replypath;
	}
	
	private synchronized void gotoRequest( String request ) throws Exception
	{
		// Fast path: the cursor already holds this text, so no storage read is needed.
		if( ( request != null ) && ( m_CurrentRequest != null ) && request.equals( m_CurrentRequest ) )
		{
			return;
		}
		if( m_RequestMap == null )
		{
			refreshRequestMap();
		}
		Long requestid = (Long)m_RequestMap.get( request );
		if( requestid == null )
		{
			// Replied requests are not in the map: find the newest stored one with this text.
			for( long id = m_LastRequestID - 1; id >= 0; id-- )
			{
				loadRequest( id );
				if( m_CurrentRequest.equals( request ) )
				{
					return;
				}
			}
			// Reached when no stored request, from the newest down to id 0, has this text.
			throw new Exception( "Unknown agent request" );
		}
		loadRequest( requestid );
	}	
	
	// Rebuilds the map of unreplied requests, newest first, up to the agent's queue size
	private synchronized void refreshRequestMap() throws Exception
	{
		m_RequestMap = new HashMap();
		// Walks the stored ids downward with one document read each, stopping early once the map
		// holds more entries than the agent's queue size.
		long requestid = m_LastRequestID - 1;
		int maxcache = m_Agent.getRequestQueueSize();
		while( requestid >= 0 )
		{			
			loadRequest( requestid  );
			if( m_CurrentRequestStatus != EAgentRequestStatus.E_REPLIED )
			{
				m_RequestMap.put( m_CurrentRequest , new Long( m_CurrentRequestID ) );
			}			
			if( m_RequestMap.size() > maxcache )
			{
				return;
			}
			requestid--;
		}
	}
							
	private synchronized void loadRequest( long requestid ) throws Exception
	{
		// Reloading the cursor's own id is skipped, so callers may call this freely; -1 means no
		// request and leaves the cursor unchanged.
		if( m_CurrentRequestID == requestid )
		{
			return;
		}
		if( requestid == -1 )
		{
			return;
		}
		IUser root = OUserManager.getInstance().getRootUser();
		IStorageServer server = OWebStorageServer.getStorageServer( "root" , "/data/" + m_AgentClassname.replace( "." , "/" ) );
		
		String reqpath = "/data/" + m_AgentClassname.replace( "." , "/" ) + "/request/r" + requestid;
		String content = server.loadDocumentAsText( root , "root" ,  reqpath );
		// Stored as: status id, request id, request text - one per line
		String[] parts = content.split( "\n" , 3 );
		
		// The codes mirror saveRequest: 1 queued, 2 completed, 3 failed, 4 replied; any other code
		// leaves the previous status in place.
		int statusid = Integer.parseInt(  parts[0] );
		switch( statusid )
		{
			case 1:
				m_CurrentRequestStatus = EAgentRequestStatus.E_QUEUED;
				break;
			case 2:
				m_CurrentRequestStatus = EAgentRequestStatus.E_COMPLETED;
				break;
			case 3:
				m_CurrentRequestStatus = EAgentRequestStatus.E_FAILED;
				break;
			case 4:
				m_CurrentRequestStatus = EAgentRequestStatus.E_REPLIED;
				break;				
		}
		
		m_CurrentRequestID = Long.parseLong( parts[1] );
		// The request text is the rest of the content, so it may span several lines.
		m_CurrentRequest = parts[2];
		// Recomputing the reply path here also creates its folder if it is missing.
		m_CurrentReplyPath = makeReplyPath( m_CurrentRequestID );
	}
	
	private synchronized void saveRequest() throws Exception
	{
		StringWriter writer = new StringWriter();
		switch( m_CurrentRequestStatus )
		{
			case E_QUEUED:
				writer.write( "1" );
				break;
			case E_COMPLETED:
				writer.write( "2" );
				break;
			case E_FAILED:
				writer.write( "3" );
				break;
			case E_REPLIED:
				writer.write( "4" );
				break;
		}
		writer.write( "\n" );
		writer.write( Long.toString(m_CurrentRequestID) );
		writer.write( "\n" );
		// The text goes last, after two newlines, so the three-way split in loadRequest keeps any
		// newlines inside it.
		writer.write( m_CurrentRequest );
		writer.flush();
		String content = writer.toString();
		
		IUser root = OUserManager.getInstance().getRootUser();
		IStorageServer server = OWebStorageServer.getStorageServer( "root" , "/data/" + m_AgentClassname.replace( "." , "/" ) );
		
		String reqpath = "/data/" + m_AgentClassname.replace( "." , "/" ) + "/request/r" + m_CurrentRequestID;
		
		server.saveDocumentAsText( root , "root" ,  reqpath , content );		
	}
	
	private synchronized void loadQueueState() throws Exception
	{
		IUser root = OUserManager.getInstance().getRootUser();
		IStorageServer server = OWebStorageServer.getStorageServer( "root" , "/data/" + m_AgentClassname.replace( "." , "/" ) );
		
		String statepath = "/data/" + m_AgentClassname.replace( "." , "/" ) + "/state";
		String content = server.loadDocumentAsText( root , "root" ,  statepath );
		// Three lines: last id, next id and current id; the current request is then reloaded into
		// the cursor.
		String[] parts = content.split( "\n" );
		m_LastRequestID = Integer.parseInt( parts[ 0 ]);
		m_NextRequestID = Integer.parseInt( parts[ 1 ]);
		long currentid = Integer.parseInt( parts[ 2 ] );
		loadRequest( currentid );
	}
	
	private synchronized void saveQueueState() throws Exception
	{
		StringWriter writer = new StringWriter();
		writer.write( Long.toString( m_LastRequestID) );
		writer.write( "\n" );
		writer.write( Long.toString( m_NextRequestID ) );
		writer.write( "\n" );
		writer.write( Long.toString( m_CurrentRequestID ) );
		writer.flush();
		String content = writer.toString();		
		IUser root = OUserManager.getInstance().getRootUser();
		IStorageServer server = OWebStorageServer.getStorageServer( "root" , "/data/" + m_AgentClassname.replace( "." , "/" ) );
		
		String statepath = "/data/" + m_AgentClassname.replace( "." , "/" ) + "/state";
		server.saveDocumentAsText( root , "root" ,  statepath , content );
	}
}
