/*
 * Runs the server: parses command-line options, sets the global system, deploy and resource
 * directories, and drives a dispatch loop. The loop pulls sessions from two queues and hands each
 * to a worker from the session thread pool, idling when nothing is ready. Listeners feed the
 * queues through onIncomingConnection, which asks the matching service for a session. Status is
 * broadcast through sendEvent to registered IServerEventListener objects. After shutDown sets the
 * flag, run stops the pool and listeners, then waits for threads to end and exits the process.
 */
package com.welrovex.server;

import com.welrovex.system.ResourceManager;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class OServer
{
	public static String			 g_SystemDir;
	public static String			 g_DeployDir;

	/**
	 * Written by shutDown and read by the run loop through getShutDownFlag, both synchronized on
	 * this server.
	 */
	private boolean					 m_ShuttingDown	= false;
	/**
	 * FIFO of sessions with no scheduled time, always served before any scheduled session.
	 */
	private ArrayList				 m_SessionQueue;
	/**
	 * Kept sorted by ascending m_ScheduledTime by queueNextSession, so only the head needs
	 * checking.
	 */
	private ArrayList				 m_ScheduledSessionQueue;
	private OSessionThreadPool		 m_SessionThreadPool;
	private Hashtable				 m_Options		= new Hashtable();

	private Vector				 	 m_Listeners	= new Vector();
	private Vector				     m_ServerEventListeners = new Vector();
	/**
	 * Set while a nested ON_SERVER_SENDEVENT_EXCEPTION broadcast is running, so a listener failure
	 * is reported once and not recursively.
	 */
	private boolean					 m_InSendEventException = false;
		
	/**
	 * Parse options in CLI-style arguments
	 */
	public static Hashtable parseArgs(String[] p_args, boolean p_sensitive_arg) {
		Hashtable tbl = new Hashtable();
		String arg_switch = null;
		// Example, insensitive: {"-Port","80","-v"} gives {"-port"="80", "-v"=""}; a value with no
		// pending switch is ignored.
		for (int i=0; i<p_args.length; i++) {
			// A null entry drops any pending switch without storing it.
			if (p_args[i]==null){ 
				arg_switch = null; 
			} else if (p_args[i].startsWith("-")) {
				// to case of missing argument
				if (arg_switch!=null) {  tbl.put(arg_switch, ""); }
				
				// A repeated switch overwrites its earlier value in the table.
				arg_switch = (p_sensitive_arg) 
					? p_args[i] : p_args[i].toLowerCase();
			}
			else if (!p_args[i].startsWith("-") && (arg_switch!=null)) {
				tbl.put(arg_switch, p_args[i]);
				arg_switch = null;
			}
		}
		// A trailing switch with no value is stored with an empty string.
		if (arg_switch!=null) { tbl.put(arg_switch, ""); }
		return tbl;
	}

	public OServer(String[] p_args) {
		// Options are parsed case-sensitively, so getArg("-welrovex") matches only that exact
		// spelling.
		m_Options = parseArgs(p_args, true);

		m_SessionQueue = new ArrayList();
		m_ScheduledSessionQueue = new ArrayList();
		// The pool registers itself as an event listener here, which works because
		// m_ServerEventListeners is created by its field initializer.
		m_SessionThreadPool = new OSessionThreadPool(this);
		// Null when -lanvitec is not given.
		OServer.g_DeployDir = getArg("-lanvitec");
		String welrovex = getArg("-welrovex");
		
		// Without -welrovex the process exits here, so the resource directories are always set
		// once construction returns.
		if (welrovex!=null) {
			g_SystemDir = welrovex;
			System.setProperty("welrovex.dir", welrovex);
			// Example: "-welrovex /opt/w" gives "/opt/w/rsrc" and "/opt/w/rsrc/temp".
			ResourceManager.g_RsrcDir  
				= welrovex + "/rsrc";
			ResourceManager.g_TempRsrcDir 
				= welrovex + "/rsrc/temp";
		}
		else {
			System.out.println("Error: -welrovex argument not specified.");
			System.exit(1);
		}
	}
	
	public static String getSystemDir() { 
		return g_SystemDir; 
	}
	
	public static String getDeployDir() { 
		return g_DeployDir; 
	}
	
	public String getArg(String p_arg) {
		return (String)m_Options.get(p_arg);
	}
	public void setArg(String p_arg, String p_argval) {
		m_Options.put(p_arg, p_argval);
	}
	
	public OSessionThreadPool getSessionThreadPool() {
		return m_SessionThreadPool;
	}

	public OService[] getServices() { return null; }
	public OService getService(int p_port) { return null; }

	public void run() {
		sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_START, null));

		// Startup tasks run on their own thread, so dynamic services may start while this loop
		// already dispatches sessions.
		OServerStartupThread thread = new OServerStartupThread(this);
		thread.start();
		
		while (!this.getShutDownFlag()) {
			OServerSession session = this.getNextSession();
			
			if (session==null) {
				onIdle();
				// queueNextSession does not notify, so a newly queued session is picked up when
				// this wait times out, up to 100 ms later.
				this.yieldTime();
			}
			else {
				// runServerSession stores the session and wakes the worker; this loop does not
				// wait for it to finish.
				OSessionThread session_thread 
					= m_SessionThreadPool.getNextSessionThread();
				// tell the session thread that an incoming connection 
				// from client needs to be run as a thread
				session_thread.runServerSession(session);						
			}
		} // while (!getShutDownFlag())
		
		try {
			sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_SHUTDOWN, null));
			// Idle workers are told to stop now; busy ones stop when they return to the pool.
			m_SessionThreadPool.shutDown();
			
			OService[] services = getServices();
			for (int i=0; i<services.length; i++) {
				services[i].close();
			}
			// stopListening only clears a flag; each listener thread exits after its current
			// accept times out.
			for (int i=0; i<m_Listeners.size(); i++) {
				((OServerListener)m_Listeners.elementAt(i)).stopListening();
			}
			// Does not return normally, because waitThreadTerms ends with System.exit(0).
			waitThreadTerms();
			sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_END, null));
		}
		catch (Exception exception) {
			sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_SHUTDOWN_EXCEPTION, exception));
		}
	}
	
	public void close() { }
	
	public void waitThreadTerms() {
		// Spins, calling onIdle, until the active thread count in this thread group is 11 or
		// fewer, printing thread class names whenever the count changes.
		int tc = java.lang.Thread.activeCount();
		int lasttc = 0;
		while (tc>11) {
			onIdle();

			// print(debug)
			if (lasttc!=tc) { 
				System.out.println("-----TC: " + tc);
				java.lang.Thread t = java.lang.Thread.currentThread();
				java.lang.ThreadGroup tg = t.getThreadGroup();
				// enumerate may fill fewer slots than tc if threads ended in between, hence the
				// null check below.
				java.lang.Thread[] tlist = new java.lang.Thread[tc];
				tg.enumerate(tlist);
	
				for (int i=0; i<tc; i++) {
					t = tlist[i];
					if (t!=null) { System.out.println(t.getClass().getName()); }
				}
				lasttc=tc;
			}
			
			tc = java.lang.Thread.activeCount();
		}
		
		System.exit(0);
	}
	
	void doStartupTasks() throws Exception {
		// Called from OServerStartupThread; an exception here is reported as
		// ON_SERVER_STARTUPTASK_EXCEPTION.
		this.onStartDynamicServices();
	}
	
	protected void onStartDynamicServices() throws Exception { }
	
	protected void onIdle() { }
	
	public synchronized void startDynamicService(OService p_service) throws Exception {
		try { 
			// If the service port is 0, the OS picks a free port and setPort records it, so the
			// service reports the port actually bound.
			OServerListener listener = new OServerListener(this, p_service.getPort(), false); 
			p_service.setPort(listener.getLocalPort());
			m_Listeners.addElement(listener);
			listener.start();
		}
		catch (Exception exception) { 
			// The listener is not registered, and the caller still receives the exception.
			sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_SERVICESTART_EXCEPTION, exception));			
			throw exception; 
		}
	}
	
	public synchronized void stopDynamicService(OService p_service) throws Exception {
		OServerListener listener;
		  
		for (int i=0; i<m_Listeners.size(); i++) {
			listener = (OServerListener)m_Listeners.elementAt(i);
			// Listeners are matched to services only by port number.
			if (listener.getLocalPort()==p_service.getPort()) { 
				m_Listeners.removeElement(listener);
				listener.stopListening();
				p_service.close();
			}
		}
	}
	
	public synchronized void shutDown() { m_ShuttingDown = true; }

	public synchronized boolean isLive() throws Exception { return true; }

	public synchronized OServerSession getNextSession() {
		Date now = new Date();

		if (m_SessionQueue.size()>0) 
			return (OServerSession)m_SessionQueue.remove(0);

		if (m_ScheduledSessionQueue.size()>0) {
			OServerSession session = (OServerSession)(m_ScheduledSessionQueue.get(0));
			// Only the earliest scheduled session is checked, and it runs only once its time is
			// strictly before now.
			if (session.m_ScheduledTime.before(now)) {
				return (OServerSession)m_ScheduledSessionQueue.remove(0);
			}
		}
		
		return null;
	}
	
	public synchronized void queueNextSession(OServerSession p_session) {
		if (p_session.m_ScheduledTime==null) m_SessionQueue.add(p_session);
		else {
			int n = m_ScheduledSessionQueue.size();
			// Scans from the end for the first earlier time. Example: times [10,20,30] plus a new
			// 20 insert at index 1, ahead of the existing 20.
			for (int i=n-1; i>=0; i--) {
				OServerSession session_i = (OServerSession)(m_ScheduledSessionQueue.get(i));
				if (session_i.m_ScheduledTime.before(p_session.m_ScheduledTime)) {
					m_ScheduledSessionQueue.add(i+1, p_session);
					return;
				}
			}
			m_ScheduledSessionQueue.add(0, p_session);						
		} 
	}
	
	public synchronized void onIncomingConnection(int p_port, Socket p_socket) {
		try {
			// Runs while holding the server lock, so getNextSession and queueNextSession block
			// until newSession returns.
			OService service = getService(p_port);
			if (service!=null) {
				OServerSession session = service.newSession(p_socket);
				// A null session queues nothing, and the socket is left to the service.
				if (session!=null) this.queueNextSession(session);
			}
			else p_socket.close();
		} 
		catch (Exception exception) {
			exception.printStackTrace(System.out);
			try { p_socket.close(); } catch (Exception ex) { }
		}
	}

	private synchronized boolean getShutDownFlag() { return m_ShuttingDown; }
	
	private synchronized void yieldTime() {
		// wait releases the server lock, letting listener threads queue sessions meanwhile.
		try { wait(100); } catch (InterruptedException ex) { }
	}
	
	public void addEventListener(IServerEventListener p_listener) {
		synchronized (m_ServerEventListeners) {
			m_ServerEventListeners.add(p_listener);
		}
	}

	public void removeEventListener(IServerEventListener p_listener) {
		synchronized (m_ServerEventListeners) {
			m_ServerEventListeners.remove(p_listener);
		}
	}

	public void sendEvent(OServerEvent p_event) {
		// Listeners are called on the sender's thread while this lock is held, so add and remove
		// calls from other threads wait until delivery ends.
		synchronized (m_ServerEventListeners) {
			int n = m_ServerEventListeners.size();
			for (int i=0; i<n; i++) {
				try {
					IServerEventListener listener
						= (IServerEventListener)m_ServerEventListeners.elementAt(i);
					listener.onServerEvent(p_event);
				} catch (Exception exception) {
					exception.printStackTrace();
					// One nested broadcast reports the failure; failures inside it are only
					// printed.
					if (!m_InSendEventException) {
						m_InSendEventException = true;
						try {
							this.sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_SENDEVENT_EXCEPTION, exception));
						} finally {
							m_InSendEventException = false;
						}
					}
				}
			}
		}
	}

}
