/*
 * Scheduled task with content-type constants. startTask reads ct, userhome and docpath from the
 * first three params entries, isRunning reports false and stopTask does nothing.
 */
package com.welrovex.webstore;

import com.welrovex.server.IScheduledTask;

public class ODocumentConversionTask implements IScheduledTask 
{
	public static final String TEXT = "TEXT";
	public static final String XLSX = "XLSX";
	public static final String DOCX = "DOCX";	
	public static final String PPTX = "PPTX";
        
    public void startTask(String[] params) throws Exception
    {
    	String ct = params[0];
    	String userhome = params[1];
    	String docpath = params[2];
    }
    
    public boolean isRunning()
    {
    	return false;
    }
    
    public void stopTask()
    {
    }

}
