/*
 * Turns ActiveTick historical trades, quotes and bars into raw-tape records. The constructor reads
 * the config, connects the shared API session and builds a requestor bound to this object. Tick
 * requests are split into two-minute windows, and bar requests are sent whole; each accepted
 * request id goes into m_RequestID2SymbolMap. Tick responses are queued by onTickHsitory and
 * written by run(), while bars are written directly in onHistoricalData. run() returns once the
 * map is empty, so the expected order is construct, wait, send requests, run, disconnect.
 * m_CurrentEpochTime is shared by every writer so that each new second gets one time marker.
 */
package com.belbera.activetick;

import at.feedapi.Helpers;
import at.shared.ATServerAPIDefines;
import at.shared.ATServerAPIDefines.ATBARHISTORY_RECORD;
import at.shared.ATServerAPIDefines.ATBarHistoryType;
import at.shared.ATServerAPIDefines.ATSYMBOL;
import at.shared.ATServerAPIDefines.ATTICKHISTORY_QUOTE_RECORD;
import at.shared.ATServerAPIDefines.ATTICKHISTORY_RECORD;
import at.shared.ATServerAPIDefines.ATTICKHISTORY_TRADE_RECORD;
import at.shared.ATServerAPIDefines.ATTickHistoryResponseType;
import at.shared.ATServerAPIDefines.SYSTEMTIME;
import at.utils.jlib.Errors;

import com.belbera.rawtape.IRawTapeWriter;
import com.belbera.rawtape.ORawTapeSource;
import com.belbera.rawtape.ORawTapeWriter;
import com.welrovex.portalxp.OLogger;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.ConfigManager;
import com.welrovex.system.OException;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.OTimeZone;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OActiveTickHistoricalDataSource extends ORawTapeSource
{
	/**
	 * Runs two bar requests end to end. The 1000 ms idle lets the new session settle before the
	 * first send, and run() blocks until both ids have left the map.
	 */
	public static void main(String args[])
	{
		try
		{
			OPortalXP.g_DeployDir = "C:/lanvitec/";
				ORawTapeWriter tapeWriter = ORawTapeWriter.getInstance("C:/belbera/at_hist_rawtape/");
				OActiveTickHistoricalDataSource at_h_ds =
					new OActiveTickHistoricalDataSource(tapeWriter, "C:/belbera/activetick_scanlist.xml");
					
				at_h_ds.idle(1000);
				at_h_ds.getIntradayHistoryBars("INTC","1min","20120301101800","20120301102900");
				// intervalInt stays 0 for this daily request, because only the 1min branch of
				// getIntradayHistoryBars sets it.
				at_h_ds.getIntradayHistoryBars("GOOG","1day","20120301101800","20120322102900");
				at_h_ds.run();
				at_h_ds.disconnect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	Calendar m_Calendar;
	byte[] m_Record;
	String m_Date;
	int m_IntervalType;
	String m_Symbol;
	String m_Year;
	String m_Exchange;
	
	public OATHistoricalDataRequestor m_ATHRequestor;
	/**
	 * Tick responses waiting to be written: onTickHsitory adds to it and run() drains it through
	 * processMessage.
	 */
	ConcurrentLinkedQueue<SymbolTickRecords> m_TickHistoryRecordsQueue = new ConcurrentLinkedQueue<SymbolTickRecords>();
	/**
	 * Epoch second of the last time marker written. Trade, quote and bar writers all compare
	 * against it, so a marker is written only when the second changes, whichever kind of record
	 * moves it.
	 */
	int m_CurrentEpochTime = 0;
	
	/**
	 * Outstanding request ids mapped to their symbols, read and changed under this object's
	 * monitor. An id stays until its data is handled or rejected, and run() stops once the map is
	 * empty.
	 */
	HashMap<Long,String> m_RequestID2SymbolMap = new HashMap<Long,String>();
	/**
	 * Bar request ids mapped to "1min" or "1day", so onHistoricalData knows which field set to
	 * write.
	 */
	HashMap<Long,String> m_RequestID2IntervalMap = new HashMap<Long,String>();
	
	OActiveTickAdmin m_ATAdmin;
	
	String m_ATServerHost;
	String m_ATApiUserId;
	String m_ATUserId;
	String m_ATPassword;
	int m_ATServerPort;
	String m_ScanFileName;
	String m_TraceLevelString;
	
	public OATAPISession m_ATApiSession;
	/**
	 * The scan file feeds OActiveTickAdmin, which supplies tradable ids and price multipliers per
	 * symbol. loadConfig must run before init, because setTraceLevel and connectVendor read the
	 * fields it fills.
	 */
	public OActiveTickHistoricalDataSource(IRawTapeWriter tapeWriter, String symbol_scan_file) throws Exception
	{
		m_RawTapeWriter = tapeWriter;
		m_ATAdmin = new OActiveTickAdmin(symbol_scan_file);
		loadConfig();
		init();
	}
	
	/**
	 * Connects, waits 1000 ms, then sends one bar request. The caller still has to call run() to
	 * receive and write the data.
	 */
	public OActiveTickHistoricalDataSource(String exchange, String symbol, String interval, String starttime, String endtime, IRawTapeWriter tapeWriter, String symbol_scan_file) throws Exception
	{
		this(tapeWriter,symbol_scan_file);
		idle(1000);
		getIntradayHistoryBars(symbol, interval, starttime, endtime);						
	}
	
	/**
	 * Same as the bar constructor, but sends windowed tick requests.
	 */
	public OActiveTickHistoricalDataSource(String exchange, String symbol, String starttime, String endtime, IRawTapeWriter tapeWriter, String symbol_scan_file) throws Exception
	{
		this(tapeWriter,symbol_scan_file);
		idle(1000);
		getIntradayTicks(symbol, starttime, endtime);						
	}
	
	private void init() throws Exception
	{
		setTraceLevel();
		connectVendor();
	}
	
	/**
	 * Walks the direct children of the activetick_datasource config, and a later connection or
	 * trace element overrides an earlier one. A missing or non-numeric serverport makes parseInt
	 * throw NumberFormatException out of the constructor.
	 */
	void loadConfig() throws Exception
	{
		XMLCursor config = ConfigManager.loadConfig("activetick_datasource");
		
			XMLCursor child = config.getChild(0);
			
			String tag;
			while(!child.isNull())
			{
				if(child.isElement())
				{
					tag = child.getElementNameString();
					if(tag.equals("connection"))
					{
						m_ATServerHost = child.getAttributeStringValue("serverhost");
						m_ATServerPort = Integer.parseInt(child.getAttributeStringValue("serverport"));
						m_ATApiUserId = child.getAttributeStringValue("apiuserid");
						m_ATUserId = child.getAttributeStringValue("userid");
						m_ATPassword = child.getAttributeStringValue("password");
					}
					else if(tag.equals("trace"))
					{
						m_TraceLevelString = child.getAttributeStringValue("level");
					}	
				}
							
				child.gotoNextSibling();
			}
			
	}
	
	/**
	 * Init runs only when the shared session is not yet connected. A second source therefore
	 * reuses the open connection, and its own credentials go unused. A false return becomes an
	 * OException, and a fresh requestor bound to this object is built on every call.
	 */
	protected void connectVendor() throws OException
	{
		
		m_ATApiSession = OATAPISession.getInstance();
		if(!m_ATApiSession.isConnected())
		{
			boolean ret = m_ATApiSession.Init(m_ATServerHost, m_ATServerPort, m_ATApiUserId, m_ATUserId, m_ATPassword);
			if(!ret)
			{
				throw new OException(-1, "Failed to connect to ActiveTick host:" + m_ATServerHost);
			}
			OLogger.log("ActiveTick API initialized.");
		}
		
		m_ATHRequestor = new OATHistoricalDataRequestor(m_ATApiSession,this);
	
	}
	/**
	 * Needs a trace element from loadConfig; otherwise the string is null and equals throws
	 * NullPointerException. Any level other than DEBUG or INFO means TRACE_LOW.
	 */
	private void setTraceLevel()
	{
		if(m_TraceLevelString.equals("DEBUG"))
			m_TraceLevel = TRACE_DEBUG;
		else if(m_TraceLevelString.equals("INFO"))
			m_TraceLevel = TRACE_INFO;
		else m_TraceLevel = TRACE_LOW;
	}

	static int m_ATSendDelay = 1000;
	/**
	 * Polls every 10 ms. It disconnects and stops if the source is no longer live, writes one
	 * queued tick batch if there is one, then exits when no request id remains. A batch exception
	 * is printed and the loop goes on. If no request was registered, run() returns after the first
	 * pass.
	 */
	public void run()
	{	
		while(true)
		{
			if(!isLive())
			{
				disconnect();
				break;
			}
			int qSize = m_TickHistoryRecordsQueue.size();
			if(qSize >0)
			{
				try {
					processMessage(qSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Locked because the callbacks and the request senders change the map under the same
			// monitor.
			synchronized(this)
			{
				if(m_RequestID2SymbolMap.isEmpty())
					break;
			}
			idle(10);
		}
		
	}

	/**
	 * Closes the requestor, then the session, then shuts down the tape writer, and finally pauses
	 * 1000 ms.
	 */
	private void disconnect()
	{
		m_ATHRequestor.close();
		m_ATHRequestor = null;
		m_ATApiSession.disconnect();
		m_RawTapeWriter.shutDown();
		idle(1000);
		
	}
	public void setExchange(String exchange)
	{
		m_Exchange = exchange;
	}
	
	/**
	 * Polls a single batch from the head of the queue and writes it; run() calls again on its next
	 * pass while batches remain.
	 */
	private void processMessage(int numToProcess) throws Exception
	{
		
		int m = 0;
		if(m<numToProcess)
		{
			SymbolTickRecords record = m_TickHistoryRecordsQueue.poll();
			processTickRecord(record);	
		}
	}
	
	/**
	 * Record type 1 is cast to a trade and type 2 to a quote; other types are skipped. An
	 * exception on one record is printed and the rest are still written. A max-limit warning
	 * reports the last written time, which shows where that window was cut. Removing reqid at the
	 * end is what lets run() finish.
	 */
	void processTickRecord(SymbolTickRecords tickRecords)
	{
		long reqid = tickRecords.reqid;
		String responseType = tickRecords.responseType;
		Vector<ATTICKHISTORY_RECORD> vecData = tickRecords.vecData;
		String symbol = tickRecords.symbol;
		
		Iterator<ATTICKHISTORY_RECORD> itrDataItems= vecData.iterator();
		ATTICKHISTORY_RECORD record;
		int recCount = vecData.size();
		
		while(itrDataItems.hasNext())
		{
			try
			{
				record = itrDataItems.next();
				
				switch(record.recordType.m_historyRecordType)
				{
					// trade record
					case 1:
						ATTICKHISTORY_TRADE_RECORD atTradeRecord = (ATTICKHISTORY_TRADE_RECORD)(Object)record;
						processTradeHistory( symbol, atTradeRecord);
						break;
					// quote record
					case 2:
						ATTICKHISTORY_QUOTE_RECORD atQuoteRecord = (ATTICKHISTORY_QUOTE_RECORD)(Object)record;
						processQuoteHistory(symbol, atQuoteRecord);
						break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}	
		OLogger.log("Total records:" + recCount);
		if(responseType.equals("TickHistoryResponseMaxLimitReached"))
			OLogger.logWarning("Limit reached for "+symbol+" with last tick time at " + getEpochtimeDate(m_CurrentEpochTime));
		
		synchronized(this)
		{
			m_RequestID2SymbolMap.remove(reqid);
		}
	}
	
	/**
	 * Tick window length in milliseconds: 120000 is two minutes.
	 */
	static long m_Timeincrement = 120000;	
	/**
	 * Parses and formats in the JVM default time zone. Each window is parsed and formatted back
	 * with this same object, so only the millisecond arithmetic moves the times.
	 */
	SimpleDateFormat m_sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	// Requests tick history in windows of m_Timeincrement milliseconds
	public void getIntradayTicks (String symbol, String begintime, String endtime) throws Exception    
	{
		
		ATSYMBOL atSymbol = Helpers.StringToSymbol(symbol);

		Date beginDate = m_sDateFormat.parse(begintime);
		Date endDate = m_sDateFormat.parse(endtime);
		
		long beginTimeLong = beginDate.getTime();
		long endTimeLong = endDate.getTime();
		
		long currentBeginLong = beginTimeLong;
		long currentEndLong = currentBeginLong + m_Timeincrement;
		if(currentEndLong > endTimeLong)
			currentEndLong = endTimeLong;
		endDate.setTime(currentEndLong);
		
		String currentBeginStr;
		String currentEndStr;		
		
		// Example: 20120301101800 to 20120301102900 gives windows 10:18–10:20, 10:20–10:22,
		// 10:22–10:24, 10:24–10:26, 10:26–10:28 and 10:28–10:29, with the last end clamped. The
		// next begin, 10:30, is past endtime, so the loop breaks. An endtime not after begintime
		// sends nothing.
		while(currentBeginLong < endTimeLong)
		{
			
			
			currentBeginStr = m_sDateFormat.format(beginDate);
			currentEndStr = m_sDateFormat.format(endDate);
			
			SYSTEMTIME beginDateTime = Helpers.StringToATTime(currentBeginStr);
			SYSTEMTIME endDateTime = Helpers.StringToATTime(currentEndStr);
			
			// A negative return is an error code: it is logged through Errors.GetStringFromError
			// and not registered.
			long request = m_ATHRequestor.SendATTickHistoryDbRequest(atSymbol,	true, true,
				beginDateTime, endDateTime, 30000);
			
			// Every accepted request must be registered here, because run() keeps looping until this
			// map is empty again.
			if (request >= 0)
				synchronized(this)
				{
					m_RequestID2SymbolMap.put(request, symbol);
				}
			
			OLogger.log("SEND " + request + ": " + symbol + 
					" for begin time "+currentBeginStr+" end time " + currentEndStr);
			if (request < 0)
				OLogger.log("getIntradayTicks Error = "
						+ Errors.GetStringFromError((int) request));
			currentBeginLong = currentBeginLong + m_Timeincrement;
			currentEndLong = currentEndLong + m_Timeincrement;
			if(currentBeginLong > endTimeLong)
				break;
			if(currentEndLong > endTimeLong)
				currentEndLong = endTimeLong;
			beginDate.setTime(currentBeginLong);
			endDate.setTime(currentEndLong);	
			
			// Spaces requests m_ATSendDelay ms apart. The break above skips this pause once the
			// next begin is past endtime.
			Thread.sleep(m_ATSendDelay);
		}
		
	}
	
	/**
	 * Sends one bar request for the whole range with no windowing, passing the yyyyMMddHHmmss
	 * strings straight to StringToATTime. Any interval other than 1min or 1day throws before
	 * anything is sent. Both maps are filled so onHistoricalData can find the symbol and interval.
	 */
	public void getIntradayHistoryBars (String symbol, String interval, String begintime, String endtime) throws Exception    
	{
		ATSYMBOL atSymbol = Helpers.StringToSymbol(symbol);
		SYSTEMTIME beginDateTime = Helpers.StringToATTime(begintime);
		SYSTEMTIME endDateTime = Helpers.StringToATTime(endtime);
		short intervalInt = 0;
		ATBarHistoryType barHistoryType;
		
		if(interval.equals("1min"))
		{
			intervalInt = 1;
			// bar history type 0: intraday bars
			ATServerAPIDefines defines = new ATServerAPIDefines();
			barHistoryType = defines.new ATBarHistoryType((byte) 0);
		}
		else if(interval.equals("1day"))
		{
			// bar history type 1: daily bars
			ATServerAPIDefines defines = new ATServerAPIDefines();
			barHistoryType = defines.new ATBarHistoryType((byte) 1);
		}
		else throw new OException(-1, "Unsupported interval type "+interval+ " for symbol "+ symbol);
		
		
		long request = m_ATHRequestor.SendATBarHistoryDbRequest(atSymbol,	barHistoryType, intervalInt,
			beginDateTime, endDateTime, 30000);
		
		if (request >= 0)
			synchronized(this)
			{
				m_RequestID2SymbolMap.put(request, symbol);
				m_RequestID2IntervalMap.put(request, interval);
			}
		 System.out.println("SEND " + request + ": " + symbol+ " interval="+interval);
		 if (request < 0)
				OLogger.log("getIntradayHistoryBars Error = "
						+ Errors.GetStringFromError((int) request));
	}
	
	/**
	 * Runs under the same monitor run() uses for its map check. Codes 1 to 4 map to names; any
	 * other code leaves the empty string and takes the error path. Success and max-limit responses
	 * are queued for run(). Other responses are logged and their id removed at once, so run() does
	 * not wait for them. An unknown id is logged and dropped.
	 */
	synchronized void onTickHsitory(long origRequest, ATTickHistoryResponseType responseType, Vector<ATTICKHISTORY_RECORD> vecData)
	{
		String strResponseType = "";
		String symbol = m_RequestID2SymbolMap.get(origRequest);
		
		if(symbol==null){
			OLogger.logError("Cannot find symbol for origRequest="+origRequest);
			return;
		}
		switch (responseType.m_responseType) {
		case 1:
			strResponseType = "TickHistoryResponseSuccess";
			break;
		case 2:
			strResponseType = "TickHistoryResponseInvalidRequest";
			break;
		case 3:
			strResponseType = "TickHistoryResponseMaxLimitReached";
			break;
		case 4:
			strResponseType = "TickHistoryResponseDenied";
			break;
		}
		
		if(strResponseType.equals("TickHistoryResponseMaxLimitReached") || strResponseType.equals("TickHistoryResponseSuccess"))
		{
			SymbolTickRecords recs = new SymbolTickRecords();
			recs.reqid = origRequest;
			recs.responseType = strResponseType;
			recs.symbol = symbol;
			recs.vecData = vecData;
			m_TickHistoryRecordsQueue.add(recs);
						
		}
		else{
			OLogger.logError("ERROR getting tick history for "+ symbol+ " with response "+strResponseType);
			m_RequestID2SymbolMap.remove(origRequest);
		}	
		
	}
	
	/**
	 * Writes a time marker only when the record's second differs from the last one written, then
	 * the price scaled by the symbol's multiplier, then the size. The epoch has one-second
	 * resolution, so records within the same second share one marker.
	 */
	private void processTradeHistory(String symbol, ATTICKHISTORY_TRADE_RECORD trade_record)throws Exception
	{
		int tradableid = m_ATAdmin.getTradableID(symbol);
		Integer multiplier = m_ATAdmin.getTrabableMultiplier(symbol);
		// Unboxing throws NullPointerException if the admin has no multiplier for the symbol;
		// processTickRecord catches it and skips this record.
		int price_multiplier = multiplier;
		
		double lastPrice = trade_record.lastPrice.price;
		long lastSize = trade_record.lastSize;
		short month = trade_record.lastDateTime.month;
		short day = trade_record.lastDateTime.day;
		short year = trade_record.lastDateTime.year;
		short hour = trade_record.lastDateTime.hour;
		short minute = trade_record.lastDateTime.minute;
		short second = trade_record.lastDateTime.second;
		short msec = trade_record.lastDateTime.milliseconds;
		
		int etime = getEpochTime(year, month, day, hour, minute, second);		
		if(m_CurrentEpochTime != etime)
		{
			writeTime(etime);
			m_CurrentEpochTime = etime;
		}

		 writeLast(lastPrice, tradableid, price_multiplier);
		 writeLastSize((int)lastSize, tradableid);
		 
		if(m_TraceLevel == TRACE_DEBUG)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("LastTrade: ");
			sb.append(symbol);
			sb.append(" last=");
			sb.append(lastPrice);
			sb.append(" lastSize=");
			sb.append(lastSize);
			sb.append(" time=");
			sb.append(m_2DigitFormat.format(month));
			sb.append('/');
			sb.append(m_2DigitFormat.format(day));
			sb.append('/');
			sb.append(year);
			sb.append(' ');
			sb.append(m_2DigitFormat.format(hour));
			sb.append(':');
			sb.append(m_2DigitFormat.format(minute));
			sb.append(':');
			sb.append(m_2DigitFormat.format(second));			
			String msg = sb.toString();
			saveMessage(msg);
		}
	}
	
	/**
	 * Follows the same time-marker rule as trades, then writes bid price and size followed by ask
	 * price and size, with prices scaled by the multiplier.
	 */
	void processQuoteHistory(String symbol, ATTICKHISTORY_QUOTE_RECORD quote_record) throws Exception
	{
		int tradableid = m_ATAdmin.getTradableID(symbol);
		Integer multiplier = m_ATAdmin.getTrabableMultiplier(symbol);
		int price_multiplier = multiplier;
		
		double bidPrice = quote_record.bidPrice.price;	
		long bidSize = quote_record.bidSize;
		
		double askPrice = quote_record.askPrice.price;
		long askSize = quote_record.askSize;
		
		short month = quote_record.quoteDateTime.month;
		short day = quote_record.quoteDateTime.day;
		short year = quote_record.quoteDateTime.year;
		short hour = quote_record.quoteDateTime.hour;
		short minute = quote_record.quoteDateTime.minute;
		short second = quote_record.quoteDateTime.second;
		short msec = quote_record.quoteDateTime.milliseconds;
		
		int etime = getEpochTime(year, month, day, hour, minute, second);		
		if(m_CurrentEpochTime != etime)
		{
			writeTime(etime);
			m_CurrentEpochTime = etime;
		}
		
		 writeBid(bidPrice,tradableid, price_multiplier);
		 writeBidSize((int)bidSize, tradableid);
		 writeAsk(askPrice, tradableid, price_multiplier);
		 writeAskSize((int)askSize, tradableid);
		 
		if(m_TraceLevel == TRACE_DEBUG)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("LastQuote: ");
			sb.append(symbol);
			sb.append(" bid=");
			sb.append(bidPrice);
			sb.append(" bidSize=");
			sb.append(bidSize);
			sb.append(" ask=");
			sb.append(askPrice);			
			sb.append(" askSize=");
			sb.append(askSize);
			sb.append(" time=");
			sb.append(m_2DigitFormat.format(month));
			sb.append('/');
			sb.append(m_2DigitFormat.format(day));
			sb.append('/');
			sb.append(year);
			sb.append(' ');
			sb.append(m_2DigitFormat.format(hour));
			sb.append(':');
			sb.append(m_2DigitFormat.format(minute));
			sb.append(':');
			sb.append(m_2DigitFormat.format(second));			
			String msg = sb.toString();
			saveMessage(msg);
		}
		
	}
	
	
	
	//  Interface functions	
	
	public synchronized void onHistoricalDataBegin(long origRequest)
	{
	}
	
	/**
	 * Bars are written here directly, under this monitor, rather than queued. The interval stored
	 * at send time selects the 1M or 1D fields. An id missing from the interval map leaves
	 * interval null, and the equals call then throws.
	 */
	public synchronized void onHistoricalData(
			ATBARHISTORY_RECORD record,
			long origRequest) {

		String symbol = m_RequestID2SymbolMap.get(origRequest);
		String interval = m_RequestID2IntervalMap.get(origRequest);
		int tradableid = m_ATAdmin.getTradableID(symbol);
		Integer multiplier = m_ATAdmin.getTrabableMultiplier(symbol);
		int price_multiplier = multiplier;
		
		int year = record.barTime.year;
		int month = record.barTime.month;
		int day = record.barTime.day;
		int hour = record.barTime.hour;
		int minute = record.barTime.minute;
		int second = record.barTime.second;
				
		int etime = getEpochTime(year, month, day, hour, minute, second);
		if(m_CurrentEpochTime != etime)
		{
			writeTime(etime);
			m_CurrentEpochTime = etime;
		}
		
		double high = record.high.price;
		double low = record.low.price;
		double open = record.open.price;
		double close = record.close.price;
		long volume = record.volume;
		
		if(interval.equals("1min"))
		{
		 write1MHigh(high, tradableid, price_multiplier);
		 write1MLow(low, tradableid, price_multiplier);
		 write1MOpen(open, tradableid, price_multiplier);
		 write1MClose(close, tradableid, price_multiplier);
		 write1MVol((int)volume, tradableid);
		}
		else if(interval.equals("1day"))
		{
		 write1DHigh(high, tradableid, price_multiplier);
		 write1DLow(low, tradableid, price_multiplier);
		 write1DOpen(open, tradableid, price_multiplier);
		 write1DClose(close, tradableid, price_multiplier);
		 write1DVol((int)volume, tradableid);
		}

		if (m_TraceLevel == TRACE_DEBUG) {
			StringBuffer sb = new StringBuffer();
			sb.append("HistQuote: ");
			sb.append(symbol);
			sb.append(" high=");
			sb.append(high);
			sb.append(" low=");
			sb.append(low);
			sb.append(" open=");
			sb.append(open);
			sb.append(" close=");
			sb.append(close);
			sb.append(" volume=");
			sb.append(volume);
			sb.append(" time=");
			sb.append(m_2DigitFormat.format(month));
			sb.append('/');
			sb.append(m_2DigitFormat.format(day));
			sb.append('/');
			sb.append(year);
			sb.append(' ');
			sb.append(m_2DigitFormat.format(hour));
			sb.append(':');
			sb.append(m_2DigitFormat.format(minute));
			sb.append(':');
			sb.append(m_2DigitFormat.format(second));
			String msg = sb.toString();
			saveMessage(msg);
		}		
	}
	
	/**
	 * Marks a bar request done; when it was the last id, run() exits on its next pass.
	 */
	public synchronized void onHistoricalDataEnd(long origRequest)
	{
		String symbol = m_RequestID2SymbolMap.get(origRequest);
		m_RequestID2SymbolMap.remove(origRequest);
		OLogger.log("Finished with ("+origRequest+") for symbol "+ symbol);
	}

	
	public void processInput(String userInput)
	{
		OLogger.logError("processInput method TBD");
	}

	
	/**
	 * wait releases this monitor for up to the given milliseconds, so callbacks and request
	 * senders can take the lock meanwhile. A notify on this object ends the wait early, and an
	 * interrupt also ends it but is swallowed.
	 */
	public void idle(long time)
	{
		synchronized(this)
		{
			try {
				wait(time);
			} catch (InterruptedException e) {
				
			}
		}
	}
	
	DecimalFormat m_2DigitFormat = new DecimalFormat("00");
	
	/**
	 * One tick-history response passed from onTickHsitory to run(): its request id, response name,
	 * symbol and records.
	 */
	class SymbolTickRecords
	{
		long reqid;
		String responseType;
		String symbol;
		Vector<ATTICKHISTORY_RECORD> vecData;		
	}
	
	/**
	 * Treats the fields as New York wall-clock time and returns OTimeZone's int epoch value. Every
	 * time marker on the tape comes from this conversion.
	 */
	public int getEpochTime(int year, int month, int day, int hour, int minute, int second)
	{
		int epochtime = OTimeZone.getInstance("NEWYORK").getEpochTime(year, month, day, hour, minute, second);
		return epochtime;
	}
	
	/**
	 * Reverse conversion, used for the max-limit warning.
	 */
	public Date getEpochtimeDate(int etime)
	{
		return OTimeZone.getInstance("NEWYORK").getDate(etime);
	}
	
	/**
	 * Sends DEBUG trace lines built by the writers to the general log.
	 */
	void saveMessage(String msg)
	{
		OLogger.log(msg);
	}
}
