/*
 * Asynchronous logger: the static log methods add strings to a shared concurrent queue, and the
 * logger thread's run loop drains it about every 500 ms, writing each line to a log file. Until an
 * instance is constructed, log prints straight to standard output. Timestamps travel through the
 * queue as tagged entries, so a line is stamped with the last tag dequeued before it, up to one
 * pass earlier than the call. When the counted size reaches 2 MB, the file is renamed after its
 * last-modified time and a new one is opened. The constructor must run before the thread starts;
 * shutDown ends the loop after its current pass.
 */
package com.welrovex.portalxp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OLogger extends Thread
{
	public static final int LEVEL_LOW = 0;
	public static final int LEVEL_INFO = 5;
	public static final int LEVEL_DEBUG = 9;
	
	static final String LOW = "LOW";
	static final String INFO = "INFO";
	static final String DEBUG = "DEBUG";
	
	/**
	 * Written by any thread; drained by the run loop and by whichever thread calls flush.
	 */
	static ConcurrentLinkedQueue<String> m_MsgQueue;
	/**
	 * Set by the constructor; log uses its being non-null to choose queuing over direct printing.
	 */
	static OLogger m_LoggerInstance;
	
	final static String MYNAME = OLogger.class.getName();
	/**
	 * Queue entries starting with this tag carry a timestamp, not text, e.g.
	 * "com.welrovex.portalxp.OLogger_TIME=1700000000000". Logged text must not start with it, or
	 * parseLong will throw.
	 */
	final static String TIME_TAG = MYNAME+"_TIME=";
	/**
	 * Offset at which the millisecond value begins inside a time entry.
	 */
	final static int TIME_TAG_LENGTH = TIME_TAG.length();
	
	static int m_LogLevel;
	static PrintWriter m_LogWriter;
	String m_LogFileName;

	long m_LastLoggedTime; // Time the current date string was formatted for
	/**
	 * Milliseconds from the latest time entry dequeued; it stamps every line written after it.
	 */
	long m_CurrentTime;
	String m_CurrentDateString;
	
	SimpleDateFormat m_DateFormat;
	SimpleDateFormat m_FileDateFormat;
	
	/**
	 * Counts loop passes; reaching 11 passes, roughly 5.5 seconds, triggers a flush.
	 */
	int m_FlushCount;
	/**
	 * Character count plus one per line, seeded from the existing file's length, compared with
	 * FILE_MAX_SIZE.
	 */
	long m_CurrentFileSize;
	
	/**
	 * Static so shutDown can stop the loop without holding the instance.
	 */
	static boolean m_Live;
	
	final static String filename_suffix = "log/portal.out";
	/**
	 * 2 * 1024 * 1024 = 2,097,152.
	 */
	final static int FILE_MAX_SIZE = 2*1024*1024; // 2MB
	
	static
	{
		m_Live = true;
		m_LogLevel = LEVEL_LOW;
		m_LogWriter = null;
		m_MsgQueue = new ConcurrentLinkedQueue<String>();
	}
	
	public OLogger()
	{
		// -1 never equals a real time, so the first written line always formats a date, even when
		// the time is still 0.
		m_LastLoggedTime = -1;
		m_CurrentTime = 0;
		m_CurrentDateString = null;
		m_DateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		m_FileDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		m_LoggerInstance = this;
		m_FlushCount = 0;
		m_CurrentFileSize = 0;

		// The deploy directory string is concatenated directly with the suffix; no separator is
		// added.
		if (OPortalXP.getDeployDir()!=null)
			{ m_LogFileName = OPortalXP.getDeployDir()+filename_suffix; }
		else if (OPortalXP.getDeployDir()!=null)
		{
			m_LogFileName = OPortalXP.getDeployDir()+filename_suffix;
		}
		else
		{ m_LogFileName = "C:/temp/portal.out"; }
		
		System.out.println("Log will be written to "+m_LogFileName);
		
		// Captured before the file is opened and queued ahead of the start message, so that
		// message is stamped with the construction time.
		long t = System.currentTimeMillis();
		manageLogFiles();
		
		m_MsgQueue.add(TIME_TAG+t);
		m_MsgQueue.add("Process starting.");
	}

	/**
	 * Synchronized because it runs from the constructor and from writeMsg. For example, a full
	 * portal.out becomes portal_ followed by its yyyyMMddHHmm modification time, then .out.
	 */
	private synchronized void manageLogFiles()
	{
		File outFile = new File(m_LogFileName);
		if (outFile.exists())
		{
			// Zero means not yet known, so the real file length is read; this includes the first
			// call after a rename.
			if (m_CurrentFileSize==0)
			{ m_CurrentFileSize=outFile.length(); }
			
			if (m_CurrentFileSize>=FILE_MAX_SIZE)
			{
				if (m_LogWriter!=null)
				{
					// Buffered output goes to the old file before it is closed and renamed.
					m_LogWriter.flush();
					m_LogWriter.close();
					m_LogWriter = null;
				}

				outFile = new File(m_LogFileName);

				long filetime = outFile.lastModified();
				String datestr = m_FileDateFormat.format(new Date(filetime));
				
				// The suffix changes only when the name ends in .out, which both the deploy-based
				// and fallback names do.
				String newName = m_LogFileName.replaceFirst("\\.out$","_"+datestr+".out");
				File newFile = new File(newName);
				boolean rc = outFile.renameTo(newFile);
				// If the rename fails, the size keeps its value, so the same file is reopened and
				// the next writeMsg attempts the rollover again.
				if (rc)
				{ 
					m_CurrentFileSize=0;  
				}
			}
		}
		else
		{
			outFile.getParentFile().mkdirs();
		}
		
		
		try
		{
			// Opens in append mode only when no writer exists; on failure the writer stays null
			// and writeMsg prints to standard output instead.
			if (m_LogWriter==null)
			{ m_LogWriter = new PrintWriter(new BufferedWriter(new FileWriter(m_LogFileName,true))); }
		}
		catch (IOException e)
		{
			System.err.println("ERROR: Logger failed to open "+m_LogFileName);
		}
	}
	
	public static OLogger getInstance()
	{ return m_LoggerInstance; }
	
	public static int getLevel()
	{ return m_LogLevel; }

	public static void setLevel(int l)
	{ 
		m_LogLevel=l;
		log("OLogger log level set to "+m_LogLevel);
	}
	
	/**
	 * Null returns silently; an unrecognized name leaves the level unchanged but still logs the
	 * current value.
	 */
	public static void setLevel(String level)
	{
		if (level==null) return;
		
		if (level.equals(LOW))
			m_LogLevel = LEVEL_LOW;
		else if (level.equals(INFO))
			m_LogLevel = LEVEL_INFO;
		else if (level.equals(DEBUG))
			m_LogLevel = LEVEL_DEBUG;
		
		log("OLogger log level set to "+m_LogLevel);
		
	}

	public static void log(String msg)
	{ 
		if (m_LoggerInstance!=null)
		{
			m_MsgQueue.add(msg);
		}
		else { 
			System.out.println(msg); 
		}
	}

	public static void log(String method_name,String msg)
	{ log(method_name+" : "+msg); }

	public static void logError(String msg)
	{ log("(ERROR) "+msg); }

	public static void logError(String method_name,String msg)
	{ log(method_name+" : "+"(ERROR) "+msg); }

	public static void logWarning(String msg)
	{ log("(WARNING) "+msg); }

	public static void logWarning(String method_name,String msg)
	{ log(method_name+" : "+"(WARNING) "+msg); }

	public static void logException(Exception e) 
	{ 
		StringWriter stringWriter = new StringWriter();
	    PrintWriter pw = new PrintWriter(stringWriter);
		e.printStackTrace(pw);
		log(stringWriter.toString()); 
	}

	public static String getStackTrace(Throwable t)
	{
	    StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw, true);
	    t.printStackTrace(pw);
	    pw.flush();
	    sw.flush();
	    return sw.toString();
	}
	
    public static String getStackTrace(StackTraceElement[] stack) 
    {
	    StringBuffer sb = new StringBuffer();
	    for (int j = 0; j < stack.length; j++) {
	        StackTraceElement x = stack[j];
	        sb.append(x.toString());
	        sb.append('\n');
	    }
	    return sb.toString();
    }
    
	/**
	 * Polls at most num entries; a null means another consumer took the entry first. Time entries
	 * update the clock without producing output.
	 */
	private void processMessage(int num)
	{
		for (int m=0;m<num;m++)
		{ 
			String msg = m_MsgQueue.poll();
			if (msg!=null)
			{
				if (msg.startsWith(TIME_TAG))
				{ m_CurrentTime=Long.parseLong(msg.substring(TIME_TAG_LENGTH)); }
				else
				{ writeMsg(msg); }
			}
		}
	}
	
	private void processMessage()
	{ 
		// Takes a size snapshot so entries queued while draining wait for a later pass.
		int size = m_MsgQueue.size();
			
		processMessage(size); 
	}
	
	/**
	 * Drains the queue on the caller's thread, then pushes any buffered text to the file.
	 */
	public static void flush()
	{
		if (m_LoggerInstance!=null)
		{ m_LoggerInstance.processMessage(); }
		
		if (m_LogWriter!=null)
		{ m_LogWriter.flush(); }
	}
	
	private void writeMsg(String msg)
	{
		// The date string is reformatted only when the clock has moved, so lines sharing one time
		// entry reuse it.
		if (m_LastLoggedTime!=m_CurrentTime)
		{ 
			m_CurrentDateString = m_DateFormat.format(new Date(m_CurrentTime));
			m_LastLoggedTime = m_CurrentTime;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(m_CurrentDateString);
		sb.append("] ");
		sb.append(msg);
		
		String outmsg = sb.toString();
		
		if (m_LogWriter != null)
		{ 
			// Checked before writing, so the line that crosses the limit stays in the old file and
			// the next line triggers the rollover.
			if (m_CurrentFileSize>=FILE_MAX_SIZE)
			{ manageLogFiles(); }

			m_LogWriter.println(outmsg); 
		}
		else 
		{ System.out.println(outmsg); }
		
		// Counted even when printing to standard output; the +1 covers the newline that println
		// adds.
		m_CurrentFileSize += (outmsg.length()+1);
	}
	
	public boolean isLive()
	{ return m_Live; }
	
	public static void shutDown()
	{ m_Live = false; }
	
	public void run()
	{
		while (isLive())
		{
			long t = System.currentTimeMillis();
				// Enqueue a new time entry
			
			m_MsgQueue.add(TIME_TAG+t);
			
			int qSize = m_MsgQueue.size();
			if (qSize>0)
			{ 
				try
				{ processMessage(qSize); }
				catch (Exception e)
				{ e.printStackTrace(); }
			}
			
			try
			{ sleep(500); }
			catch (InterruptedException e)
			{ e.printStackTrace(); }
			
			m_FlushCount++;
			// Greater than 10 means every eleventh pass.
			if (m_FlushCount>10)
			{
				flush();
				m_FlushCount = 0;
			}
		}
	}
}
