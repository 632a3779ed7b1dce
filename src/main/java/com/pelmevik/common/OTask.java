/*
 * Base for a task that runs on its own thread, takes lifecycle and query messages from a
 * concurrent queue and keeps its sessions updated. Each pass of run polls one message for
 * handleMessage, sends any reply to the message's reply target, updates every session, then waits
 * 100 ms. handleMessage moves the state through doCreate, doPause, doResume and doDelete, which
 * call the abstract createSession and resumeSession and the overridable on-hooks. load and save
 * persist the ID, specification URI and session list as XML.
 */
package com.pelmevik.common;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class OTask implements Runnable, IMessageQueue, IXMLEntity{

	public static final int STATE_UNKNOWN 	= 0;
	public static final int STATE_CREATING 		= 1;
	public static final int STATE_RUNNING 		= 2;
	public static final int STATE_PAUSING 		= 3;
	public static final int STATE_PAUSED 		= 4;
	public static final int STATE_RESUMING 		= 5;
	public static final int STATE_DELETING 		= 6;

	/**
	 * Accessed here through the synchronized accessors, so a state set on the task thread is seen
	 * by other threads.
	 */
	int m_CurrentState;
	/**
	 * Cleared by doPause; run leaves its loop at the end of the pass in which it finds this false.
	 */
	boolean m_Live;
	
	String m_ID;

	// An OTask is always backed by an OTaskSpecification.
	String m_SpecificationURI;
	OTaskSpecification m_TaskSpecification;

	ConcurrentLinkedQueue<OMessage> m_MessageQueue;

	ArrayList<ISession> m_Sessions;
	
	public OTask(){
		m_MessageQueue = new ConcurrentLinkedQueue<OMessage>();
		m_Sessions = new ArrayList<ISession>();
		
		m_CurrentState = STATE_UNKNOWN;
		m_Live = true;
	}
	
	public synchronized int getCurrentState(){ return m_CurrentState; }
	public synchronized void setCurrentState(int state){ m_CurrentState = state; }
	
	public void setID(String taskid){ m_ID = taskid; }
	
	public void setSpecificationURI(String uri){
		m_SpecificationURI = uri;
	}

	// The specification is downloaded once and then cached.
	public OTaskSpecification loadTaskSpecification() throws Exception{
		// If OTaskSpecification.load throws, the field is already set, so later calls return that
		// object without downloading again.
		if(m_TaskSpecification == null){
			ODOM dom = new ODOM();
			dom.download(m_SpecificationURI);
			XMLCursor cursor = dom.newCursor(); 
			m_TaskSpecification = new OTaskSpecification();
			m_TaskSpecification.load(cursor);
		}
		return m_TaskSpecification;
	}
	
	// Method of intertask communication offered by IMessageQueue interface.
	@Override
	public synchronized void sendMessage(
		OMessage message,
		IMessageReplyTarget reply_target)
	{
		// The reply target travels on the message itself; run reads it back after handleMessage,
		// and a null target means no reply is delivered.
		message.setReplyTarget(reply_target);
		m_MessageQueue.add(message);
	}
	
	@Override
	public void run(){
		while(m_Live){
			OMessage message = m_MessageQueue.poll();
			if(message != null){
				OMessage reply = handleMessage(message);
				if(reply != null){
					IMessageReplyTarget target = message.getReplyTarget();
					if(target != null)
						target.replyMessage(reply, message, this);
				}
			}
			
			// Update holding positions and trading accounts of all sessions owned by this task.
			int n = m_Sessions.size();
			// A failing session is printed and skipped, so the others still update in the same
			// pass.
			for(int i=0; i<n; ++i){
				try{
					ISession session = m_Sessions.get(i);
					session.getPortfolio().update();
					session.getTradingAccount().update();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// Idle
			synchronized(this){
				// sendMessage does not notify, so a newly queued message waits for this timed wait
				// to end.
				try{ wait(100); }catch(InterruptedException e){}
			}
		}
	}
	
	public OMessage handleMessage(OMessage request){
		int opid = request.m_OpID;
		// Only OP_QUERY yields a reply; the lifecycle ops and unknown op IDs return null, so run
		// sends nothing back for them.
		switch(opid){
		case OMessage.OP_CREATE:
			doCreate();
			break;
		case OMessage.OP_PAUSE:
			doPause();
			break;
		case OMessage.OP_RESUME:
			doResume();
			break;
		case OMessage.OP_DELETE:
			doDelete();
			break;
		case OMessage.OP_QUERY:{
			String reply_content = doQuery(request.m_StringValue);
			OMessage reply = new OMessage();
			reply.setOpID(OMessage.OP_QUERYREPLY);
			reply.setStringValue(reply_content);
			return reply;}
		default:
			break;
		}
		return null;
	}
	
	// Creates the session with the given ID.
	protected abstract ISession createSession(String sessionid) throws Exception;
	
	void doCreate(){
		setCurrentState(STATE_CREATING);
		try{
			OTaskSpecification task_spec = loadTaskSpecification();
			// One session per ID in the specification, appended in list order; if one throws, the
			// sessions before it stay, the rest are skipped, and the task still reaches
			// STATE_RUNNING.
			String[] sessions = task_spec.listSessions();
			for(int i=0; i<sessions.length; ++i){
				ISession session = createSession(sessions[i]);
				m_Sessions.add(session);
			}
		}catch(Exception e){ e.printStackTrace(); }
		onCreate();
		setCurrentState(STATE_RUNNING);
	}
	
	protected void onCreate(){}
	
	void doPause(){
		setCurrentState(STATE_PAUSING);
		onPause();
		m_Live = false;
		setCurrentState(STATE_PAUSED);
	}
	
	protected void onPause(){}
	
	void doResume(){
		setCurrentState(STATE_RESUMING);
		try{
			// Reinstantiate the state of every session.
			int n = m_Sessions.size();
			// The first session whose resume throws ends the loop, and later sessions are not
			// resumed, yet onResume still runs and the state returns to STATE_RUNNING.
			for(int i=0; i<n; ++i){
				ISession session = m_Sessions.get(i);
				resumeSession(session);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		onResume();
		setCurrentState(STATE_RUNNING);
	}
	
	protected abstract void resumeSession(ISession session) throws Exception;
	
	protected void onResume(){}
	
	void doDelete(){
		setCurrentState(STATE_DELETING);
		onDelete();
		setCurrentState(STATE_UNKNOWN);
	}
	
	protected void onDelete(){}
	
	String doQuery(String query){
		StringWriter writer = new StringWriter();
		// Queries are not answered yet; the reply is empty.
		return writer.toString();
	}

	
	@Override
	public String getElementTag() throws Exception{ return "OTask"; }
	
	@Override
	public void load(XMLCursor element) throws Exception{
		m_ID = element.getAttributeStringValue("ID");
		m_SpecificationURI = element.getAttributeStringValue("SpecificationURI");
		
		XMLCursor child = element.getChild(0);
		while(!child.isNull()){
			if(child.isElement()){
				String childtag = child.getElementNameString();
				if(childtag.equals("ArrayListSessions")){
					// Replaces the list built by the constructor; without an ArrayListSessions
					// child the task keeps its existing list.
					m_Sessions = OXMLCollection.createArrayList(this, child);
				}
			}
			child.gotoNextSibling();
		}
	}
	
	@Override
	public void save(Writer writer) throws Exception{
		// String.valueOf turns a null ID or URI into the text "null", and both values are escaped
		// for XML text.
		writer.write("<"+getElementTag()+" ID=\""+XMLWriter.convertStringToXMLText(String.valueOf(m_ID))+"\"");
		writer.write(" SpecificationURI=\""+XMLWriter.convertStringToXMLText(String.valueOf(m_SpecificationURI))+"\"");
		writer.write(">");
		// This tag must match the one load looks for, or saved sessions are not read back.
		OXMLCollection.writeArrayList(m_Sessions, "ArrayListSessions", writer);
		writer.write("</"+getElementTag()+">");
	}
	
	@Override
	public IXMLEntity createChild(String tag) throws Exception{ return null; }
}
