/*
 * Exception carrying a numeric status, plus toXML, which renders any exception's stack trace as
 * XML-escaped text inside a status element that names the exception class.
 */
package com.welrovex.system;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p>Title: System</p>
 * <p>Description: General System/Utility Classes</p>
 */

public class OException extends Exception
{
	public int m_Status;
	
	public static String toXML(Exception e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter writer = new PrintWriter(sw);
		e.printStackTrace(writer);
		writer.flush();
		String s = sw.toString();
		
		// Ampersands are escaped first, so the entities added by the later replacements are not
		// escaped again.
		s = s.replace("&", "&amp;");
		s = s.replace("<", "&lt;");
		s = s.replace(">", "&gt;");
		s = s.replace("\"", "&quot;");
		
		sw = new StringWriter();
		// <status type=classname>[tb]</status
		sw.write("<status type='" + e.getClass().getCanonicalName() + "'>");
		sw.write(s);
		sw.write("</status>");
		sw.flush();
		return sw.toString();
	}
	
	public OException(int status, String msg)
	{
		super(msg);
		m_Status = status;
	}
}
