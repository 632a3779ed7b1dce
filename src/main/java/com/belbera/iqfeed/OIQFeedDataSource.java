/*
 * Runs a live market-data feed into a raw tape: it starts the local iqconnect.exe connector,
 * confirms over the admin port that the connector is online, and reads the market list from the
 * lookup port. It then starts a level-1 client thread and an admin thread. Quote and time lines
 * arrive through the onQuote and onTime callbacks, which only append them to a shared queue under
 * that queue's lock. The run loop drains the queue in batches and turns each quote into time,
 * last, bid and ask records through the inherited writers. Time messages set the current feed
 * clock that delayed quotes are measured against.
 */
package com.belbera.iqfeed;

import com.belbera.rawtape.IRawTapeWriter;
import com.belbera.rawtape.ORawTapeSource;
import com.belbera.rawtape.ORawTapeWriter;
import com.welrovex.portalxp.OLogger;
import com.welrovex.system.ConfigManager;
import com.welrovex.system.OException;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.OTimeZone;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class OIQFeedDataSource extends ORawTapeSource
{
	/**
	 * Logged by init when the source starts.
	 */
	public static final String m_Version = "1.0.3";

	String m_ProductID;
	String m_IQFeedVersion;
	String m_Userid;
	String m_Password;
	String m_ScanFileName;
	/**
	 * Must be present in the config, because setTraceLevel calls equals on it and a null string
	 * would throw during construction.
	 */
	String m_TraceLevelString;	// defined in xml
	int m_AdminPort;
	int m_Level1Port;
	int m_Level2Port;
	int m_LookupPort;
	boolean m_Connected;
	
	/**
	 * Maps the market ID to the market symbol, filled once from the SLM lookup in lookupMiscData
	 * and read by onFundamentalMsg.
	 */
	HashMap m_MarketIDMap = new HashMap();
	/**
	 * Maps a symbol to its listed market symbol. The value is null when the fundamental message
	 * carried a market ID that the SLM lookup did not return.
	 */
	HashMap m_Symbol2ListMarketMap = new HashMap();
	
	/**
	 * Holds raw 'Q' and 'T' lines in arrival order. Callbacks append to it and run drains it, both
	 * while holding the list's own monitor.
	 */
	LinkedList<String> m_TimeAndQuotesQueue = new LinkedList<String>();
	IRawTapeWriter m_RawTapeWriter;
	boolean m_Live = true;
	
	ArrayList m_IQClientList = new ArrayList();
	OIQClient m_IQL1Client;
	OIQFeedAdmin m_IQAdmin;
	/**
	 * Set by the first processed time message. A quote processed before that is still written, but
	 * it logs an error first.
	 */
	boolean m_FirstTimeStampWritten = false;
	
	int m_QuoteThisMinute=0;
	int m_QuoteThisHour=0;
	int m_ThisHour = -1;
	int m_ThisMinute=-1;
	/**
	 * The epoch of the latest time message. Quotes that are not trade-timed take their time from
	 * this value minus their delay.
	 */
	int m_CurrentEpochTime = 0;
	/**
	 * The last epoch written to the tape, so quotes that land on the same second share one time
	 * record.
	 */
	int m_LastTickEpochTime = 0;
	
	
	/**
	 * Caps the number of admin lines connect reads while waiting for a connected status.
	 */
	final int MAX_CONNECT_TRYS = 10;
	final int TRACE_LOW = 0;
	final int TRACE_INFO = 5;
	final int TRACE_DEBUG = 9;
	/**
	 * The levels are ordered, so checks written as ">= TRACE_INFO" also fire at TRACE_DEBUG.
	 */
	int m_TraceLevel = TRACE_LOW; //set to show debug outputs
	
	//defined for message store
	String m_MessageStore = "C:/belbera/iq_rawtape/messageStore.txt";
	/**
	 * Opened only at TRACE_DEBUG. saveMessage is called only under that same level, because these
	 * fields are null otherwise.
	 */
	FileOutputStream m_MessageStoreStream;
	PrintWriter m_MessageStoreWriter;
	int m_writercount;
	

	public static void main(String[] args)
	{
		OIQFeedDataSource ds=null;
		int exit_code=0;
				
		try
		{
			ds = new OIQFeedDataSource();
			// start hands this tape writer to the base class, which the write calls in this class
			// go through.
			ORawTapeWriter tapeWriter = ORawTapeWriter.getInstance("C:/belbera/rawtape/");
			ds.start(tapeWriter);
			
			// Runs until the source stops or an exception; the finally block then closes the clients before exit.
			while(ds.isLive())
				ds.idle(5000L);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			exit_code=1;
		}
		finally
		{		
			//cleanup
			if(ds!=null)
				ds.disconnect();
		}
				
		System.exit(exit_code);
	}
		
	/**
	 * Configuration must load before init, because init needs the ports, login values and trace
	 * string that loadConfig sets.
	 */
	public OIQFeedDataSource() throws Exception
	{
		loadConfig();
		init();
	}
		
	/**
	 * Walks the top-level config children and ignores tags it does not know. A repeated tag
	 * overwrites the values from the earlier one. A missing or non-numeric port makes
	 * Integer.parseInt throw, which fails construction.
	 */
	void loadConfig() throws Exception
	{
		XMLCursor config = ConfigManager.loadConfig("iqfeed_datasource");
		XMLCursor child = config.getChild(0);
		
		while(!child.isNull())
		{
			if(child.isElement())
			{
				String tag = child.getElementNameString();
				
				if(tag.equals("connection") == true)
				{
					m_ProductID = child.getAttributeStringValue("productid");
					m_IQFeedVersion = child.getAttributeStringValue("version");
					m_Userid = child.getAttributeStringValue("userid");
					m_Password = child.getAttributeStringValue("password");
					m_AdminPort = Integer.parseInt(child.getAttributeStringValue("adminport"));
					m_Level1Port = Integer.parseInt(child.getAttributeStringValue("level1port"));
					m_Level2Port = Integer.parseInt(child.getAttributeStringValue("level2port"));
					m_LookupPort = Integer.parseInt(child.getAttributeStringValue("lookupport"));
				}
				else if(tag.equals("scanfile") == true)
				{
					m_ScanFileName = child.getAttributeStringValue("name");
				}
				else if(tag.equals("trace") == true)
				{
					m_TraceLevelString = child.getAttributeStringValue("level");
				}
			}
			child.gotoNextSibling();
		}
	}
	
	/**
	 * connect runs before any client starts, so a failed connection throws here and no client or
	 * admin thread is ever created.
	 */
	private void init() throws Exception 
	{
		String method_name = "OIQFeedDataSource.init";
		
		setTraceLevel();
		
		OLogger.log(method_name, "OIQFeedDataSource version " + m_Version + " starting.");
		connect();

		// Only the level-1 client goes into m_IQClientList, so it is the only client that
		// disconnect closes. The admin thread is stopped through shutDown instead.
		m_IQL1Client = new OIQClient(this, OIQClient.LEVEL1, m_Level1Port);
		m_IQL1Client.start();
		m_IQClientList.add(m_IQL1Client);

		m_IQAdmin = new OIQFeedAdmin(this);
		Thread adminT = new Thread(m_IQAdmin);
		adminT.start();
		
		if(m_TraceLevel == TRACE_DEBUG)
		{
			File f = new File(m_MessageStore);
			m_MessageStoreStream = new FileOutputStream(f);
			m_MessageStoreWriter = new PrintWriter(m_MessageStoreStream);
		}
	}
		
	/**
	 * Calls the base shutDown first, then stops the admin and level-1 client. It clears both
	 * references, which makes a repeated call skip them.
	 */
	public synchronized void shutDown() 
	{
		super.shutDown();
		
		if(m_IQAdmin != null)
			m_IQAdmin.shutDown();
		
		if(m_IQL1Client != null)
			m_IQL1Client.shutDown();
		
		m_IQAdmin = null;
		m_IQL1Client = null;
	}
	
	/**
	 * Any value other than DEBUG or INFO, including a different letter case, falls back to
	 * TRACE_LOW.
	 */
	private void setTraceLevel()
	{
		if(m_TraceLevelString.equals("DEBUG") == true)
			m_TraceLevel = TRACE_DEBUG;
		else if(m_TraceLevelString.equals("INFO") == true)
			m_TraceLevel = TRACE_INFO;
		else
			m_TraceLevel = TRACE_LOW;
	}
	
	private void connect() throws Exception
	{
		String method_name = "OIQFeedDataSource.connect";
		
		//launch the connector
		OLogger.log(method_name, "Launching IQConnect.");
		// Launches the connector without waiting for it. The admin socket opened below is how the
		// code learns whether the connector is up.
		Runtime.getRuntime().exec("iqconnect.exe -product " + 
				  m_ProductID + 
				  " -version " + m_IQFeedVersion + 
				  " -login " + m_Userid + 
				  " -password " + m_Password + 
				  " -autoconnect");


		//connect to the admin port to verify if IQConnect is connected
		OLogger.log(method_name, "Verifying if IQConnect is connected to the server");

		int trycount=0;
		String strAdminLine ="";			
		m_Connected = false;
		
		// Opening this socket throws if nothing is listening yet on the admin port.
		Socket sockAdmin = new Socket(InetAddress.getByName("localhost"), m_AdminPort);
		BufferedReader bufreadAdmin = new BufferedReader(new InputStreamReader(sockAdmin.getInputStream()));
		BufferedWriter bufwriteAdmin = new BufferedWriter(new OutputStreamWriter(sockAdmin.getOutputStream()));

		
		// readLine runs before m_Connected is tested, so after the connected line is seen, one
		// more admin line is read before the loop exits. A closed stream also ends the loop.
		while ((strAdminLine = bufreadAdmin.readLine()) != null && !m_Connected)
		{
			OLogger.log(method_name, strAdminLine);
			if(strAdminLine.indexOf(",Connected,") > -1)
			{
				OLogger.log(method_name, "IQConnect is connected to the server.");
				m_Connected = true;			
			}			
			else if(strAdminLine.indexOf(",Not Connected,") > -1)
			{
				OLogger.log(method_name, "IQConnect is Not Connected. Sending connect command...");
				bufwriteAdmin.write("S,CONNECT\r\n");
				bufwriteAdmin.flush();			
			}
				
			// Every admin line counts toward the limit, not only the status lines. After ten lines
			// without ",Connected," the loop stops and the method throws with trycount 10.
			trycount ++;
			if (trycount >= MAX_CONNECT_TRYS)
				break;
		}
		
		sockAdmin.shutdownOutput();
		sockAdmin.shutdownInput();
		sockAdmin.close();
		
		//release all the resources
		bufreadAdmin.close();
		bufwriteAdmin.close();
		
		if (! m_Connected)
			throw new OException(-1, "failed to connect to IQFeed at port " + m_AdminPort + " after " + trycount + " trys.");
		
		//lookup for market and others
		lookupMiscData();
	}
	
	/**
	 * Closes each client in list order. An exception from one close is printed and skips any
	 * clients after it.
	 */
	public void disconnect()
	{
		String method_name = "OIQFeedDataSource.disconnect()";
		try
		{
			//disconnect the clients
			for(int m = 0; m < m_IQClientList.size(); m++)
			{
				OIQClient c = (OIQClient) m_IQClientList.get(m);
				if(c != null)
				{
					OLogger.log(method_name, "Closing IQFeed client");
					c.close();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		OLogger.log(method_name, "disconnect() done.");
	}

	/**
	 * Loops until isLive turns false, then disconnects the clients and returns.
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
			
			int qSize = m_TimeAndQuotesQueue.size();
			if(qSize > 0)
			{
				try
				{ 
					String tqArray[];
					
					synchronized(m_TimeAndQuotesQueue)
					{
						// Snapshotting and clearing under the lock lets callbacks keep appending
						// while the batch is processed outside the lock.
						tqArray = m_TimeAndQuotesQueue.toArray(new String[0]);
						m_TimeAndQuotesQueue.clear();
					}
					
					// An exception from any message abandons the rest of that batch, because the
					// whole batch shares this one catch.
					processMessage(tqArray);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else // no new message, take a break
			{
				// check all clients to monitor if they are disconnected or exception out
				if(!m_IQL1Client.isLive())
				{
					m_IQL1Client = null;
					shutDown();
				}
				
				if(m_IQAdmin != null && !m_IQAdmin.isLive())
				{
					m_IQAdmin = null;
					shutDown();
				}
				
				// Waits up to 10 ms between polls when the queue is empty. A notify on this object
				// wakes it earlier.
				idle(10L);
			}
		}
	}
	/**
	 * Sends the SLM request and reads replies until a line containing !ENDMSG! or end of stream.
	 * Each reply line must have at least three comma fields. The split keeps empty trailing
	 * fields, so a line such as "A,B," still counts as three fields.
	 */
	private void lookupMiscData() throws Exception
	{
		Socket sockLookup = new Socket(InetAddress.getByName("localhost"), m_LookupPort);
		BufferedReader bufreadLookup = new BufferedReader(new InputStreamReader(sockLookup.getInputStream()));			
		BufferedWriter bufwriteLookup = new BufferedWriter(new OutputStreamWriter (sockLookup.getOutputStream()));			
		String strLookupLine = "";
		
		bufwriteLookup.write("SLM\r\n");
		bufwriteLookup.flush();
		
		printLog("Market List from IQFeed:");
		while((strLookupLine = bufreadLookup.readLine()) != null)
		{
			printLog("\t" + strLookupLine);
			if(strLookupLine.indexOf("!ENDMSG!") > -1)
			{
				printLog("End of Market List");
				break;
			}
			else
			{
				String marketparts[] = strLookupLine.split(",", -1);
				if (marketparts == null || marketparts.length < 3)
					throw new OException(-1, "Malformed market listing message from IQFeed : " + strLookupLine);

				String iqFeedMareketid = marketparts[0];
				String iqFeedMarketSymbol = marketparts[1];
				String marketLongName = marketparts[2];
				
				m_MarketIDMap.put(iqFeedMareketid, iqFeedMarketSymbol);
			}
		}
	}
	
	/**
	 * A null entry stops the batch early. A line whose first character is not 'Q' or 'T' throws
	 * and drops the rest of the batch.
	 */
	private void processMessage(String magArray[]) throws Exception
	{
		for(int m=0; m<magArray.length; m++)
		{
			String msg = magArray[m];
			if(msg == null) break;
			
			char type = msg.charAt(0);
			switch(type)
			{
				case 'Q':
					processQuote(msg);
					// The counters rise for every 'Q' line, including ones processQuote returns
					// from early.
					m_QuoteThisMinute ++;
					m_QuoteThisHour ++;
					break;
					
				case 'T':
					processTime(msg);
					break;
					
				default :
					throw new OException(-1, "unkown msg on queue : " + msg);
			}
		}
	}
	
	public void onTrade(String msg)
	{
	}
	
	public void onQuote(String msg)
	{
		addPendingTimeAndQuotes(msg);
	}
	/**
	 * Reads fields by fixed position. The split uses -1 so empty fields keep their slots, and the
	 * field after the first empty one stays at its own index. The line needs at least 45 fields,
	 * ending with volatility at index 44. Fewer fields throw outside the try below, and that
	 * exception reaches run.
	 */
	private void processQuote(String msg)
	{		
		String method_name = "OIQFeedDataSource.processQuote";
		String quoteParts[] = msg.split(",", -1);
		
		int partscnt  = quoteParts.length;
		int counter =0;
		
		String type = quoteParts[counter ++]; 
		if (type.equals("P"))
		{
			OLogger.logError(method_name, "summary msg:" + msg);
			return;
		}

		String symbol = quoteParts[counter ++];
		String exchangeID = quoteParts[counter ++];
		String last = quoteParts[counter ++];
		
		// The feed reports an unknown symbol by putting "Not Found" in the last-price position.
		// Such a quote is logged and produces no tape records.
		if (last.equals("Not Found"))
		{
			printErr("Symbol " + symbol + " not found by iqfeed.");
			return;
		}
		
		String change = quoteParts[counter ++]; 
		String percentChange = quoteParts[counter ++];
		String totalVol = quoteParts[counter ++]; 
		String incrVol = quoteParts[counter ++];
		String high = quoteParts[counter ++]; 
		String low = quoteParts[counter ++];
		String bid = quoteParts[counter ++]; 
		String ask = quoteParts[counter ++];
		String bidSize = quoteParts[counter ++]; 
		String askSize = quoteParts[counter ++];
		String tick = quoteParts[counter ++]; 
		String bidTick = quoteParts[counter ++];
		String range = quoteParts[counter ++]; 
		String lastTradeTime = quoteParts[counter ++];
		String openInterest = quoteParts[counter ++]; 
		String open = quoteParts[counter ++];
		String close = quoteParts[counter ++]; 
		String spread = quoteParts[counter ++];
		String strike = quoteParts[counter ++]; 
		String settle = quoteParts[counter ++];
		String delay = quoteParts[counter ++]; 
		String marketCenter = quoteParts[counter ++];
		String restrictedCode = quoteParts[counter ++]; 
		String netAssetValue = quoteParts[counter ++];
		String avgMaturity = quoteParts[counter ++]; 
		String sevenDayYield = quoteParts[counter ++];
		String lastTradeDate = quoteParts[counter ++]; 
		String reserved = quoteParts[counter ++];
		String extendedTradingLast = quoteParts[counter ++]; 
		String expirationDate = quoteParts[counter ++];
		String regionalVol = quoteParts[counter ++]; 
		String netAssetValue2 = quoteParts[counter ++];
		String extendedTradingChange = quoteParts[counter ++];
		String extendedTradingDifference = quoteParts[counter ++]; 
		String PERatio = quoteParts[counter ++];
		String percentOffAvgVol = quoteParts[counter ++]; 
		String bidChange = quoteParts[counter ++];
		String askChange = quoteParts[counter ++]; 
		String changeFromOpen = quoteParts[counter ++];

		String marketOpen = quoteParts[ counter ++]; 
		String volatility = quoteParts[counter ++];
		
		// skip the optional trailing fields, if present
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}
		if(partscnt > counter) {String dummy = quoteParts[counter ++];}

		if(m_TraceLevel == TRACE_DEBUG)
		{
			saveMessage(msg);
		}
		
		if(m_FirstTimeStampWritten==false)
		{
			OLogger.logError(method_name, "Time stamp has not been written yet! ");
		}
		
		//process time and other quote information
		try 
		{	
			Double lastDouble = null;
			Double bidDouble = null;
			Double askDouble = null;
			Double extendedLastDouble = null;
			Integer incrVolInt = null;
			Integer bidSizeInt = null;
			Integer askSizeInt = null;
			int delayInt = 0;
			char updateType='\0';


			// The multiplier from the admin thread is passed unchanged to every price writer for
			// this symbol.
			Integer multiplier = m_IQAdmin.getTrabableMultiplier(symbol);
			int price_multiplier = multiplier.intValue();

			if( (last != null) && !last.isEmpty())
				lastDouble = Double.parseDouble(last);
			int power = (int)Math.log10(price_multiplier);
			
			String lastPrice = last;
			
			lastPrice = lastPrice.replaceAll("0*$","");
			int dot = lastPrice.indexOf('.');
				
			if( (incrVol != null) && !incrVol.isEmpty())
			incrVolInt = Integer.parseInt(incrVol);
			
			if( (bid != null) && !bid.isEmpty())
				bidDouble = Double.parseDouble(bid);
			
			if( (bidSize != null) && !bidSize.isEmpty())
				bidSizeInt = Integer.parseInt(bidSize);
			
			if( (ask != null) && !ask.isEmpty())
				askDouble = Double.parseDouble(ask); 
			
			if( (askSize != null) && !askSize.isEmpty())
				askSizeInt = Integer.parseInt(askSize);
			
			if( (extendedTradingLast != null) && !extendedTradingLast.isEmpty())
				extendedLastDouble = Double.parseDouble(extendedTradingLast); 
			
			
			// The last character of the trade time is the update type. For example, "09:30:01t"
			// gives updateType 't' and time "09:30:01". An empty time leaves updateType as '\0',
			// which reaches the default case below.
			if( (lastTradeTime != null) && !lastTradeTime.isEmpty())
			{
				int len = lastTradeTime.length();
				updateType = lastTradeTime.charAt(len-1); 
				lastTradeTime = lastTradeTime.substring(0, len-1);
			}
			
			if( (delay != null) && !delay.isEmpty())	
				delayInt = Integer.parseInt(delay);
			
			int thisQuoteEpochTime = 0;
			// Only 't' and 'T' quotes carry their own trade date and time. Every other quote is
			// back-dated from the feed clock by its delay in minutes. For example, a clock of
			// 1000000 with delay 15 gives 1000000 - 900 = 999100.
			if (updateType == 't' || updateType == 'T')
			{
				// time is data time
				thisQuoteEpochTime = getEpochTime(lastTradeDate, lastTradeTime);
			}
			else
				thisQuoteEpochTime = m_CurrentEpochTime - (delayInt*60); // delay is delayed minutes
			
			// The time record is written before the switch, so an update type with no matching
			// case can still emit a time without any quote data.
			if (thisQuoteEpochTime != m_LastTickEpochTime)
			{
				writeTime(thisQuoteEpochTime);
				m_LastTickEpochTime = thisQuoteEpochTime;
			}
			
			switch(updateType)
			{
				case 't':
				writeLastTradeQuote(symbol, lastDouble, incrVolInt, bidDouble, bidSizeInt, askDouble, askSizeInt, price_multiplier);
				break;
				
				case 'T':
				// 'T' takes its price from the extended-trading last field instead of the regular
				// last field.
				writeLastTradeQuote(symbol, extendedLastDouble, incrVolInt, bidDouble, bidSizeInt, askDouble, askSizeInt, price_multiplier);
				break;
				
				case 'a':
				writeAsk(symbol, askDouble, askSizeInt, price_multiplier);
				break;
				
				case 'b':
				writeBidAsk(symbol, bidDouble, bidSizeInt, askDouble, askSizeInt, price_multiplier);
				break;
				
				default:
					return;
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Looks up the tradable ID once and writes each field in a fixed order: last, size, bid, bid
	 * size, ask, ask size. A null argument means the field was empty in the message and is
	 * skipped.
	 */
	public void writeLastTradeQuote(String symbol, Double last, Integer lastSize, Double bid, Integer bidSize, Double ask, Integer askSize, int price_multiplier) throws Exception
	{
		int tradableid = m_IQAdmin.getTradableID(symbol);
		
		if (last != null)
		writeLast(last, tradableid, price_multiplier);
		
		if (lastSize != null)
			writeLastSize(lastSize, tradableid);
		
		if (bid != null)
		writeBid(bid, tradableid, price_multiplier);
		
		if (bidSize != null)
			writeBidSize(bidSize, tradableid);
		
		if (ask != null)
		writeAsk(ask.doubleValue(), tradableid, price_multiplier);
		
		if (askSize != null)
			writeAskSize(askSize, tradableid);
	}
	
	/**
	 * Bid-update path. It writes both sides because a 'b' update line carries both bid and ask
	 * fields.
	 */
	private void writeBidAsk(String symbol, Double bid, Integer bidSize, Double ask, Integer askSize, int price_multiplier) throws Exception
	{
		int tradableid = m_IQAdmin.getTradableID(symbol);
		
		if (bid != null)
			writeBid(bid, tradableid, price_multiplier);
		
		if (bidSize != null)
			writeBidSize(bidSize, tradableid);
		
		if (ask != null)
			writeAsk(ask.doubleValue(), tradableid, price_multiplier);
		
		if (askSize != null)
			writeAskSize(askSize, tradableid);
		
	}
	
	/**
	 * Ask-only path for 'a' updates. It delegates the ask price to the inherited double-based
	 * writeAsk overload.
	 */
	private void writeAsk(String symbol, Double ask, Integer askSize, int price_multiplier) throws Exception 
	{ 
		int tradableid = m_IQAdmin.getTradableID(symbol);
		
		if (ask != null)
			writeAsk(ask.doubleValue(), tradableid, price_multiplier);			

		if (askSize != null)
			writeAskSize(askSize, tradableid);
	}

	public void onSystemMsg(String msg)
	{
		
	}
	
	/**
	 * Queued rather than processed here, so time and quote lines stay in one ordered stream and
	 * each quote is stamped against the latest preceding time.
	 */
	public void onTime(String msg) throws Exception
	{
    	addPendingTimeAndQuotes(msg);
		
	}
	
	private void processTime(String msg)
	{	
		// Time format: "T,YYYYMMDD HH:MM:SS"
		
		String method_name = "OIQFeedDataSource.processTime";
		// The splitting sits outside the try, so a line without the expected comma, space or colon
		// pieces throws out of this method instead of being logged below.
		String timeMsgs[] = msg.split(",", -1);
		String dateTime = timeMsgs[1];
		String[] dateTimeParts = dateTime.split(" ");
		String date = dateTimeParts[0];
		String time = dateTimeParts[1];
		String year = date.substring(0,4);
		String month = date.substring(4, 6);
		String day = date.substring(6,8);
		String[] timeParts = time.split(":");
		String hour = timeParts[0];
		String minute = timeParts[1];
		String second = timeParts[2];

		if(m_TraceLevel == TRACE_DEBUG)
		{
			saveMessage(msg);
		}
		
		try 
		{	
			int y = Integer.parseInt(year);
			int mo = Integer.parseInt(month);
			int d = Integer.parseInt(day);
			int h = Integer.parseInt(hour);
			int mi = Integer.parseInt(minute);
			int s = Integer.parseInt(second);
			
			// The epoch is computed before the first-timestamp flag is set, so a line with
			// non-numeric digits leaves the flag false.
			int etime = getEpochTime(y, mo, d, h, mi, s);
			if (m_FirstTimeStampWritten ==false)
			{
				m_FirstTimeStampWritten = true;
			}

			if (s == 0 && m_TraceLevel>=TRACE_INFO)
			{
				OLogger.log(method_name, "Processing messages timed : " + msg + "\t now :" + new Date());
			}
			m_CurrentEpochTime = etime;
			
			// The minute counter resets only on a second-zero tick of a new minute. If that exact
			// second never arrives, the count carries into the next minute.
			if( (s == 0) && (mi != m_ThisMinute) )
			{
				if (m_TraceLevel>=TRACE_INFO)
					printLog("IQFEED Quote Processed Last Minute: " + m_QuoteThisMinute);
				m_QuoteThisMinute = 0;
				m_ThisMinute = mi;			
			}
		
			// This check has no second-zero condition, but comparing against m_ThisHour keeps it
			// to one log per hour. For example, at h=14, mi=0 it fires once, and the ticks at
			// 14:00:01 and later are skipped.
			if(mi == 0 && h != m_ThisHour)
			{
				printLog("IQFEED Quote Processed Last Hour: " + m_QuoteThisHour);
				m_QuoteThisHour = 0;
				m_ThisHour = h;
			}
		}
		catch (Exception e)
		{
			OLogger.logError(method_name, "Failed to process time:  " + msg );
			e.printStackTrace(System.err);
		}
		
	}
	
	/**
	 * Interprets the fields in the NEWYORK zone instance that OTimeZone returns.
	 */
	public int getEpochTime(int year, int month, int day, int hour, int minute, int second)
	{
		int epochtime = OTimeZone.getInstance("NEWYORK").getEpochTime(year, month, day, hour, minute, second);
		return epochtime;
	}
	
	/**
	 * Expects the date with month first, then day, then year, separated by slashes, and the time
	 * as hours:minutes:seconds. Missing parts or non-numbers throw to the caller.
	 */
	public int getEpochTime(String date,  String time)
	{
		String[] dateparts = date.split("/");
		int month = Integer.parseInt(dateparts[0]);
		int day = Integer.parseInt(dateparts[1]);
		int year = Integer.parseInt(dateparts[2]);
		
		String[] timeparts = time.split(":");
		int hr = Integer.parseInt(timeparts[0]);
		int min = Integer.parseInt(timeparts[1]);
		int sec = Integer.parseInt(timeparts[2]);
		
		return getEpochTime(year, month, day, hr, min, sec);

	}
	/**
	 * Reads the symbol from field 1 and the listed market ID from field 44. A message with fewer
	 * than 45 comma fields throws instead of reaching the null check.
	 */
	public void onFundamentalMsg(String msg)
	{
		String[] msgparts = msg.split(",", -1);
		String symbol = msgparts[1]; 
		String listedMarketID = msgparts[44];
		
		if (symbol==null || listedMarketID == null || listedMarketID.isEmpty())
		{
			OLogger.logError("Wrong Fundamental msg: " + msg);
			return;
		}
		
		String listmarket = (String)m_MarketIDMap.get(listedMarketID);
		m_Symbol2ListMarketMap.put(symbol, listmarket);
		printLog("Received IQFEED fundamental message for symbol " + symbol + " listed in " + listmarket );
	}
	public void onQuoteSummary(String msg){}
	public void onRegionalQuote(String msg){}
	public void onNews(String msg){}
	public void onQuoteData(String msg){}
	public void onHistoricalDataBegin(String msg){}
	public void onHistoricalDataEnd(String msg){}
	public void onHistoricalData(String msg){}
	
	/**
	 * Waits on this object's monitor, so a notify on it ends the wait early. An interrupt is
	 * swallowed, and the caller's loop decides whether to continue.
	 */
	public void idle(long time)
	{
		synchronized (this)
		{
			try
			{
				this.wait(time);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	private void addPendingTimeAndQuotes(String msg)
	{
		synchronized(m_TimeAndQuotesQueue)
		{
			m_TimeAndQuotesQueue.add(msg);
		}
	}
	
	/**
	 * Flushes after every 1001 lines, when the counter passes 1000 and resets to zero. Lines after
	 * the last flush stay buffered until the writer flushes again.
	 */
	private void saveMessage(String msg)
	{
		m_MessageStoreWriter.println(msg);
		m_writercount ++;
		if (m_writercount > 1000)
		{
			m_MessageStoreWriter.flush();
			m_writercount=0;
		}
				
	}

	void printLog(String log)
	{
		OLogger.log(log);
	}
	
	void printErr(String msg)
	{
		OLogger.logError(msg);
	}
}
