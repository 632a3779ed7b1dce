package com.belbera.iqfeed;

import com.belbera.rawtape.ORawTapeSourceAdmin;
import com.welrovex.portalxp.OLogger;

import java.io.File;

/**
 * 
 * <p>
 * This class extends ORawTapeSourceAdmin specifically for the
 * IQFeed data provider.
 * </p>
 * <p>
 * The data source reads the instruments it needs to provide data for
 * from a scan file.
 * </p>
 * <p>
 * The file is read periodically and the L1 subscriptions are updated
 * accordingly.
 * </p>
 * 
 * 
 */
public class OIQFeedAdmin extends ORawTapeSourceAdmin implements Runnable {
	// - Private Data -----------------------------------------
	OIQFeedDataSource m_DS;
	File m_ScanFile;

	/**
	 * The constructor reads the scan file once, so the subscription list is filled before run()
	 * starts; a read failure propagates to the caller.
	 */
	public OIQFeedAdmin(OIQFeedDataSource ds) throws Exception {
		m_DS = ds;
		m_ScanFile = new File(m_DS.m_ScanFileName);

		// populate the admin's subscription list
		readSubscribeList(m_ScanFile);
	}

	// - - Overrides ------------------------------------------
	public void subsribeL1Symbol(String symbol) {
		try {
			// m_IQL1Client must be set on the data source before any subscribe call; a failed
			// watch is logged and processing continues.
			m_DS.m_IQL1Client.watchSymbol(symbol);
		} catch (Exception e) {
			OLogger.logError("Failed to watch " + symbol + " with err ");
			e.printStackTrace(System.err);
		}

		// Logged even when the watch request failed.
		m_DS.printLog("Watching symbol " + symbol);
	}

	public void unSubscribeL1Symbol(String symbol) {
		try {
			m_DS.m_IQL1Client.termianteSymbol(symbol);
		} catch (Exception e) {
			OLogger.logError("Failed to terminate " + symbol + " with err ");
			e.printStackTrace(System.err);
		}
	}

	public void run() {
		// Once a second, the loop rereads the scan file, then runs the subscribe pass and the
		// unsubscribe pass; a failed read is logged and both passes still run.
		while (isLive()) {

			try {
				readSubscribeList(m_ScanFile);
			} catch (Exception e) {
				m_DS.printErr("ERROR: failed to read subs list:"
						+ e.getMessage());
			}

			subsL1Quote();
			unSubsL1Quote();

			idle(1000);
		}
	}

	protected void printLog(String msg) {
		OLogger.log(msg);
	}
	
	protected void printErr(String msg) {
		OLogger.logError(msg);
	}
}
