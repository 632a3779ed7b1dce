/*
 * Keeps the ActiveTick level-1 quote subscriptions matching a list of symbols read from a scan
 * file. The run loop reloads the file, runs the base class's subscribe and unsubscribe passes,
 * then idles for 1000 and repeats while the object is live. Both passes are skipped while the data
 * source is not connected. Each symbol change becomes a single-symbol quote stream request sent
 * through the data source's requestor.
 */
package com.belbera.activetick;

import at.feedapi.Helpers;
import at.shared.ATServerAPIDefines;

import com.belbera.rawtape.ORawTapeSourceAdmin;
import com.welrovex.portalxp.OLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OActiveTickAdmin extends ORawTapeSourceAdmin implements Runnable
{
	OActiveTickDataSource m_DS;
	File m_ScanFile;
	
	/**
	 * The file name comes from the data source, and the list is read once here, so a missing or
	 * unreadable file makes construction throw.
	 */
	public OActiveTickAdmin(OActiveTickDataSource ds) throws Exception
	{
		m_DS = ds;
		
		m_ScanFile = new File(m_DS.m_ScanFileName);
		readSubscribeList(m_ScanFile);
	}
	
	/**
	 * Only the scan file is set; m_DS is left unassigned.
	 */
	public OActiveTickAdmin(String scanfile) throws Exception
	{
		m_ScanFile = new File(scanfile);		
		readSubscribeList(m_ScanFile);
	}
	
	@Override
	protected void subsribeL1Symbol (String symbol)
	{
		boolean rc;
    	ATServerAPIDefines defines = new ATServerAPIDefines();
    	ATServerAPIDefines.ATStreamRequestType requestType = defines.new ATStreamRequestType();
    	// 1 = subscribe
    	requestType.m_streamRequestType = 1;
    	rc = this.doATStreamRequest(symbol, requestType);
    	if (rc)
    	{
    		printLog("OActiveTickAdmin.subsribeL1Symbol", "Subscribed symbol "+symbol);    		
    	}
    	else
    	{
    		printErr("ERROR: failed to Subscribe symbol "+symbol);
    	}
	}
	
	@Override
	protected void unSubscribeL1Symbol (String symbol)
	{
		boolean rc;
		ATServerAPIDefines defines = new ATServerAPIDefines();
		ATServerAPIDefines.ATStreamRequestType requestType = defines.new ATStreamRequestType();
    	// 2 = unsubscribe
    	requestType.m_streamRequestType = 2;
    	rc = this.doATStreamRequest(symbol, requestType);
    	if (rc)
    	{
    		printLog("OActiveTickAdmin.unSubscribeL1Symbol", "unSubscribed symbol "+symbol);
    	}
    	else
    	{
    		printErr("OActiveTickAdmin.unSubscribeL1Symbol", "ERROR: failed to unSubscribe symbol "+symbol);
    	}	
	}
	
	private boolean doATStreamRequest(String symbol, ATServerAPIDefines.ATStreamRequestType requestType)
	{		
		long request;
    	ATServerAPIDefines.ATSYMBOL atSymbol;
    	boolean bRetval;

    	List<ATServerAPIDefines.ATSYMBOL> lstSymbols = new ArrayList<ATServerAPIDefines.ATSYMBOL>();
    	// The request is built as a list of one symbol, so each call subscribes or unsubscribes
    	// exactly one.
    	atSymbol = Helpers.StringToSymbol(symbol);
    	/// Add symbol to the list
    	lstSymbols.add(atSymbol); 
    	
    	// Send request
    	request = m_DS.m_ATRequestor.SendATQuoteStreamRequest(lstSymbols, lstSymbols.size(), requestType, 30000L);
    	
    	// Check result
    	if (request < 0)
    	{
    		bRetval = false;
    	}
    	else 
    	{    		
    		bRetval = true;
    	}
    	
    	return bRetval;
	}

	@Override
	public void run() 
	{
		while( this.isLive() )
		{
			// reload subs list
			try{
				// A read failure is logged without stopping the loop, and the subscribe and
				// unsubscribe passes still run this time round.
				readSubscribeList(m_ScanFile);
			}
			catch( Exception e )
			{
				printErr("ERROR: failed to read subs list:"+e.getMessage());
			}

			//subs symbols
			this.subsL1Quote();
			
			//unsubs symbols
			this.unSubsL1Quote();

			//sleep
			this.idle(1000);
		}
	}
	
	@Override
	protected void subsL1Quote()
	{
		// While the data source is disconnected, nothing is sent, and the loop tries again on its
		// next pass.
		if( m_DS.m_Connected )
			super.subsL1Quote();
	}
	
	@Override
	protected void unSubsL1Quote()
	{
		if( m_DS.m_Connected )
			super.unSubsL1Quote();
	}

	@Override
	protected void printLog(String msg) {
		OLogger.log(msg);
	}
	
	@Override
	protected void printErr(String msg) {
		OLogger.log(msg);
	}
	
	protected void printLog ( String method, String msg)
	{
		OLogger.log(method, msg);
	}
	
	
	protected void printErr( String method, String msg)
	{
		OLogger.log(method, msg);
	}
}
