/*
 * Connects to a market-data feed, buffers the quote and trade updates it streams in, and writes
 * them as raw tape records through the writers inherited from the raw-tape base class. The
 * constructor loads connection, scan-file and trace settings, then starts an admin thread that
 * maps symbols to tradable ids and multipliers. run() connects and then polls every 50 ms. On each
 * pass it swaps the buffered updates out under the list's lock and turns each one into time, price
 * and size records. processInput turns typed text commands into database, history and market-mover
 * requests sent through the requestor.
 */
package com.belbera.activetick;

import at.feedapi.FeedParser;
import at.feedapi.Helpers;
import at.shared.ATServerAPIDefines;
import at.shared.TickerPlant.Price;
import at.shared.TickerPlant.TickerPlantDefines;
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

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class OActiveTickDataSource extends ORawTapeSource
{
    /**
     * Obtained from the session's getInstance in connectVendor, so it is null until run() has
     * started connecting.
     */
    public OATAPISession	             m_ATApiSession;
    /**
     * Built in connectVendor after the session exists; processInput sends every request through
     * it, so commands fail before connecting.
     */
    public OATRequestor	                 m_ATRequestor;
    /**
     * Built from the session's underlying handle with this source passed in, in connectVendor.
     */
    public OATStreamer          	     m_StreamListener;

    String                               m_ATServerHost;
    String                               m_ATApiUserId;
    String                               m_ATUserId;
    String                               m_ATPassword;
    int                                  m_ATServerPort;
    /**
     * Set true only when Init succeeds inside connectVendor; a session that was already connected
     * leaves it unchanged.
     */
    boolean                              m_Connected;
    String                               m_ScanFileName;
    
    /**
     * Read from the trace element's level attribute; setTraceLevel calls equals on it, so the
     * configuration must contain a trace element.
     */
    String                               m_TraceLevelString;
    /**
     * Runs on its own thread from init; processTrade, processQuote and onQuoteData use it for
     * symbol-to-id and multiplier lookups and log output.
     */
    OActiveTickAdmin                     m_ATAdmin;

    /**
     * Runs the source by hand: builds it, starts it on a raw tape writer, waits 5 seconds, shuts
     * it down, then keeps the main thread waiting forever.
     */
    public static void main(String[] args)
    {
        try
        {
            // Assigned before the constructor runs, because the constructor loads configuration
            // and starts the admin thread.
            OPortalXP.g_DeployDir = "C:/lanvitec/";
            
            OActiveTickDataSource dataSource = new OActiveTickDataSource();
            ORawTapeWriter rawTapeWriter = ORawTapeWriter.getInstance("C:/belbera/at_rawtape/");
            dataSource.start(rawTapeWriter);
            dataSource.idle(5000);
            dataSource.shutDown();
            // After shutDown, this loop never exits; it only keeps the main thread alive in
            // 5-second waits.
            while (true)
            {
            	dataSource.idle(5000);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Epoch second of the last time record written; trades and quotes share it, so one time record
     * covers both kinds within the same second.
     */
    int                         m_CurrentEpochTime = 0;
    /**
     * Incremented once per update in processMessage; the minute and hour counters below are reset
     * by the rollover checks in processTrade and processQuote.
     */
    int                         m_QuoteThisSecond;
    int                         m_QuoteThisMinute;
    int                         m_QuoteThisHour;
    /**
     * Starts at -1 so the first update at minute 0 of any hour matches, since real hours are never
     * -1.
     */
    int                         m_ThisHour                                             = -1;
    /**
     * Starts at -1 for the same reason: the first second-0 update of any minute counts as a
     * rollover.
     */
    int                         m_ThisMinute                                           = -1;


    /**
     * Shared between the feed callbacks onTrade/onQuote, which append, and the run loop, which
     * drains it; each add and the drain hold the list's own lock.
     */
    LinkedList<ATServerAPIDefines.ATSTREAM_UPDATE> m_TimeAndQuotesList                 = new LinkedList<ATServerAPIDefines.ATSTREAM_UPDATE>();
    String                      m_MessageStore                                         = "C:/belbera/at_rawtape/messageStore.txt";
    /**
     * Opened only when the trace level is TRACE_DEBUG, and saveMessage is only reached under that
     * same check.
     */
    PrintWriter                 m_MessageStoreWriter;
    /**
     * Number of lines written since the last flush.
     */
    int                         m_writercount;

    /**
     * Pads month, day, hour, minute and second to two digits, e.g. 7 becomes "07"; the year is
     * appended unformatted.
     */
    DecimalFormat               m_2DigitFormat = new DecimalFormat("00");
    
    /**
     * loadConfig must run before init, because setTraceLevel reads the trace string that
     * loadConfig fills in.
     */
    public OActiveTickDataSource() throws Exception
    {
        loadConfig();
        init();

        OLogger.log("OActiveTickDataSource()", "v1.1 5/18/2012");
    }

    @Override
    public void start(IRawTapeWriter rawTapeWriter)
    {
        super.start(rawTapeWriter);
    }

    /**
     * Sets the trace level first because the last step depends on it to decide whether to open the
     * message store.
     */
    private void init() throws Exception
    {
        setTraceLevel();

        // The admin gets a reference back to this source and starts at once, before any connection
        // to the feed exists.
        m_ATAdmin = new OActiveTickAdmin(this);
        Thread adminT = new Thread(m_ATAdmin);
        adminT.start();

        if (m_TraceLevel == TRACE_DEBUG)
        {
            // FileWriter without an append flag truncates any existing message store at each
            // construction.
            m_MessageStoreWriter = new PrintWriter(new BufferedWriter(new FileWriter(m_MessageStore)));
        }
    }

    /**
     * Walks only the direct children of the configuration root. Unknown elements are ignored, and
     * a repeated element overwrites the values taken from an earlier one.
     */
    void loadConfig() throws Exception
    {
        String tag;
        XMLCursor config = ConfigManager.loadConfig("activetick_datasource");
        for (XMLCursor child = config.getChild(0); !child.isNull(); child.gotoNextSibling())
        {
            if (child.isElement())
            {
                tag = child.getElementNameString();
                if (tag.equals("connection"))
                {
                    m_ATServerHost = child.getAttributeStringValue("serverhost");
                    // parseInt throws if the serverport attribute is not a number, which aborts
                    // construction.
                    m_ATServerPort = Integer.parseInt(child.getAttributeStringValue("serverport"));
                    m_ATApiUserId = child.getAttributeStringValue("apiuserid");
                    m_ATUserId = child.getAttributeStringValue("userid");
                    m_ATPassword = child.getAttributeStringValue("password");
                }
                else if (tag.equals("scanfile"))
                {
                    m_ScanFileName = child.getAttributeStringValue("name");
                }
                else if (tag.equals("trace"))
                {
                    m_TraceLevelString = child.getAttributeStringValue("level");
                }
            }
        }
    }

    /**
     * Reuses the session singleton. Init runs only when that session is not already connected, and
     * in either case new streamer and requestor objects are built on it.
     */
    protected void connectVendor() throws OException
    {
        int try_cnt = 3;
        m_ATApiSession = OATAPISession.getInstance();

        if (!m_ATApiSession.isConnected())
        {
            // With try_cnt 3: attempt 1 fails, 1 > 3 is false, wait 5 s; this repeats until
            // attempt 4 fails, 4 > 3 is true, and the exception is thrown. That is four Init calls
            // and three waits of 5 s each.
            for (int cnt = 1; ; cnt++)
            {
                boolean ret = m_ATApiSession.Init(m_ATServerHost,m_ATServerPort,m_ATApiUserId,m_ATUserId,m_ATPassword);
                if (ret)
                {
                    OLogger.log("ActiveTick API initialized.");
                    m_Connected = true;
                    break;
                }
                if (cnt > try_cnt)
                {
                    throw new OException(-1, "Failed to connect to ActiveTick host:" + m_ATServerHost);
                }
                OLogger.log("Sleep and retry ActiveTick init.");
                // idle waits on this object's monitor, so a notify on this source cuts the retry
                // wait short.
                idle(5 * 1000);
            }
        }
        m_StreamListener = new OATStreamer(m_ATApiSession.GetSession(),this);
        m_ATRequestor = new OATRequestor(m_ATApiSession,this);
    }

    /**
     * The match is exact and case-sensitive: "debug" or any unlisted value falls through to
     * TRACE_LOW.
     */
    private void setTraceLevel()
    {
        if (m_TraceLevelString.equals("DEBUG"))
        {
            m_TraceLevel = TRACE_DEBUG;
        }
        else if (m_TraceLevelString.equals("INFO"))
        {
            m_TraceLevel = TRACE_INFO;
        }
        else
        {
            m_TraceLevel = TRACE_LOW;
        }
    }

    @Override
    public void shutDown()
    {
        // The base class shuts down first; then the admin thread is told to stop. The message
        // store is flushed but left open, so later debug lines can still be written.
        super.shutDown();

        if (m_ATAdmin != null)
        {
            m_ATAdmin.shutDown();
        }
        if (m_MessageStoreWriter != null)
        {
            m_MessageStoreWriter.flush();
        }
    }

    /**
     * Tears down in order: admin thread, open requests, feed session, raw tape writer, then a
     * 1-second wait before stopping every thread in the inherited thread group.
     */
    private void disconnect()
    {
        String method_name = "OActiveTickDataSource.disconnect()";
        OLogger.log(method_name, "Closing ActiveTick connection.");
        if (m_ATAdmin != null)
        {
            m_ATAdmin.shutDown();
        }
        if (m_ATRequestor != null)
        {
            m_ATRequestor.CloseAllRequests();
        }
        // Assumes connectVendor has already assigned the session, which it does before its first
        // Init call.
        m_ATApiSession.disconnect();
        m_RawTapeWriter.shutDown();
        idle(1 * 1000);
        
        ThreadGroup tg = m_ATThreadGroup;
        // Runs last, after the session and writer are closed, so their shutdown calls have
        // finished before the group's threads are stopped.
        tg.stop();
    }

    @Override
    public void run()
    {
        try
        {
            // If connecting fails, the error is logged and shutDown is called, but control still
            // enters the loop below, where the isLive check decides what happens next.
            connectVendor();
        }catch(OException connectException)
        {
            OLogger.logError("failed to connect to ActiveTick.");
            shutDown();
        }

        while (true)
        {
            if (!isLive())
            {
                disconnect();
                return;
            }
            // Reading the size first skips taking the lock on passes with nothing buffered.
            int qSize = m_TimeAndQuotesList.size();
            if (qSize > 0)
            {
                try
                {
                    ATServerAPIDefines.ATSTREAM_UPDATE[] atUpdates;
                    synchronized (m_TimeAndQuotesList)
                    {
                        // Copies and clears under the lock, then processes outside it, so feed
                        // callbacks block only for the copy and never while records are written.
                        atUpdates = m_TimeAndQuotesList.toArray(new ATServerAPIDefines.ATSTREAM_UPDATE[0]);
                        m_TimeAndQuotesList.clear();
                    }
                    processMessage(atUpdates);
                }
                catch (Exception e)
                {
                    // An exception from one update ends processMessage, so the remaining updates
                    // of that batch are dropped; the loop itself continues.
                    e.printStackTrace();
                }
            }
            // A dead admin thread means symbol lookups can no longer be served, so the source
            // drops the reference and shuts itself down.
            if (!m_ATAdmin.isLive())
            {
                m_ATAdmin = null;
                shutDown();
            }
            // The 50 ms wait sets the polling rate; updates arriving meanwhile pile up in the list
            // and are written as one batch.
            idle(50);
        }
    }

    /**
     * Dispatches on the runtime type. Updates that are neither quotes nor trades write nothing but
     * still raise all three counters.
     */
    private void processMessage(ATServerAPIDefines.ATSTREAM_UPDATE[] atUpdates) throws Exception
	{
		for(int index = 0; index < atUpdates.length; index++)
		{
			ATServerAPIDefines.ATSTREAM_UPDATE update = atUpdates[index];
            if (update instanceof ATServerAPIDefines.ATQUOTESTREAM_QUOTE_UPDATE)
            {
                processQuote((ATServerAPIDefines.ATQUOTESTREAM_QUOTE_UPDATE) update);
            }
            else if (update instanceof ATServerAPIDefines.ATQUOTESTREAM_TRADE_UPDATE)
            {
                processTrade((ATServerAPIDefines.ATQUOTESTREAM_TRADE_UPDATE) update);
            }
            m_QuoteThisSecond++;
            m_QuoteThisMinute++;
            m_QuoteThisHour++;
		}
	}

	/**
	 * Only enqueues, so the calling thread returns quickly; records are written later on the run
	 * thread.
	 */
	public void onTrade(ATServerAPIDefines.ATQUOTESTREAM_TRADE_UPDATE update)
	{
		synchronized(m_TimeAndQuotesList)
		{
		    m_TimeAndQuotesList.add(update);
		}
	}

	/**
	 * Same hand-off as onTrade: quotes wait in the shared list until the run loop drains them.
	 */
	public void onQuote(ATServerAPIDefines.ATQUOTESTREAM_QUOTE_UPDATE update)
	{
		synchronized(m_TimeAndQuotesList)
		{
		    m_TimeAndQuotesList.add(update);
		}
	}

    private void processTrade(ATServerAPIDefines.ATQUOTESTREAM_TRADE_UPDATE update) throws Exception
    {
        // The symbol field is NUL-padded; the text is cut at the first NUL. If no NUL is present,
        // indexOf returns -1 and substring throws.
        String strSymbol = new String(update.symbol.symbol);
        int plainSymbolIndex = strSymbol.indexOf('\0');
        strSymbol = strSymbol.substring(0, plainSymbolIndex);
        int tradableid = m_ATAdmin.getTradableID(strSymbol);
        Integer multiplier = m_ATAdmin.getTrabableMultiplier(strSymbol);
        // Unboxing throws a NullPointerException if the admin returns no multiplier for this
        // symbol.
        int price_multiplier = multiplier;
        double lastPrice = update.lastPrice.price;
        long lastSize = update.lastSize;

        short month = update.lastDateTime.month;
        short day = update.lastDateTime.day;
        short year = update.lastDateTime.year;
        short hour = update.lastDateTime.hour;
        short minute = update.lastDateTime.minute;
        short second = update.lastDateTime.second;
        short msec = update.lastDateTime.milliseconds;

        // Milliseconds are dropped, so all trades inside one second map to the same epoch value.
        int etime = getEpochTime(year, month, day, hour, minute, second);
        // A time record is written only when the second changes. For example, trades at
        // 10:00:01.100 and 10:00:01.900 produce one time record followed by two last-price/size
        // pairs.
        if (m_CurrentEpochTime != etime)
        {
            writeTime(etime);
            m_CurrentEpochTime = etime;
        }
        writeLast(lastPrice, tradableid, price_multiplier);
        // The size is narrowed from long to int; values above Integer.MAX_VALUE wrap around.
        writeLastSize((int) lastSize, tradableid);

        // A minute rollover is seen only when some update carries second 0. If no update lands in
        // second 0 of a minute, that minute's count rolls into the next one.
        if (second == 0 && minute != m_ThisMinute)
        {
            // The per-minute count is logged only at logger level 5 or higher, but it is reset
            // either way.
            if (OLogger.getLevel() >= 5)
            {
                m_ATAdmin.printLog("ActiveTick Quote & Trade Processed Last Minute: " + m_QuoteThisMinute);
            }
            m_QuoteThisMinute = 0;
            m_ThisMinute = minute;
        }
        // The first update at minute 0 of a new hour logs the hourly count and resets it; later
        // updates in that minute find the hour already recorded.
        if (minute == 0 && hour != m_ThisHour)
        {
        	m_ATAdmin.printLog("ActiveTick Quote & Trade Processed Last Hour: " + m_QuoteThisHour);
            m_QuoteThisHour = 0;
            m_ThisHour = hour;
        }

        if (m_TraceLevel == TRACE_DEBUG)
        {
        	// Builds a line such as "LastTrade: SYM last=12.5 lastSize=100 time=MM/DD/YYYY
        	// HH:MM:SS", with milliseconds left out.
        	StringBuffer sb = new StringBuffer();
            sb.append("LastTrade: ");
            sb.append(strSymbol);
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
     * Same flow as processTrade, but writes bid price and size, then ask price and size, after the
     * optional time record; it shares the time and rollover state with trades.
     */
    private void processQuote(ATServerAPIDefines.ATQUOTESTREAM_QUOTE_UPDATE update) throws Exception
    {
        // The same NUL cut applies: a symbol array without a NUL makes substring throw.
        String strSymbol = new String(update.symbol.symbol);
        int plainSymbolIndex = strSymbol.indexOf('\0');
        strSymbol = strSymbol.substring(0, plainSymbolIndex);
        int tradableid = m_ATAdmin.getTradableID(strSymbol);
        Integer multiplier = m_ATAdmin.getTrabableMultiplier(strSymbol);
        int price_multiplier = multiplier;
        double bidPrice = update.bidPrice.price;
        long bidSize = update.bidSize;
        double askPrice = update.askPrice.price;
        long askSize = update.askSize;

        short month = update.quoteDateTime.month;
        short day = update.quoteDateTime.day;
        short year = update.quoteDateTime.year;
        short hour = update.quoteDateTime.hour;
        short minute = update.quoteDateTime.minute;
        short second = update.quoteDateTime.second;
        short msec = update.quoteDateTime.milliseconds;

        int etime = getEpochTime(year, month, day, hour, minute, second);
        if (m_CurrentEpochTime != etime)
        {
            writeTime(etime);
            m_CurrentEpochTime = etime;
        }
        // Bid is always written before ask, so a reader of the tape sees the pair in that order
        // for each quote.
        writeBid(bidPrice, tradableid, price_multiplier);
        writeBidSize((int) bidSize, tradableid);
        writeAsk(askPrice, tradableid, price_multiplier);
        writeAskSize((int) askSize, tradableid);

        // Quotes and trades share m_ThisMinute and m_ThisHour, so whichever update first hits
        // second 0 of a minute or minute 0 of an hour does the logging.
        if (second == 0 && minute != m_ThisMinute)
        {
            if (OLogger.getLevel() >= 5)
            {
                m_ATAdmin.printLog("ActiveTick Quote & Trade Processed Last Minute: " + m_QuoteThisMinute);
            }
            m_QuoteThisMinute = 0;
            m_ThisMinute = minute;
        }
        if (minute == 0 && hour != m_ThisHour)
        {
            m_ATAdmin.printLog("ActiveTick Quote & Trade Processed Last Hour: " + m_QuoteThisHour);
            m_QuoteThisHour = 0;
            m_ThisHour = hour;
        }

        if (m_TraceLevel == TRACE_DEBUG)
        {
            // Builds a line such as "LastQuote: SYM bid=1.0 bidSize=10 ask=1.1 askSize=20
            // time=MM/DD/YYYY HH:MM:SS".
            StringBuffer sb = new StringBuffer();
            sb.append("LastQuote: ");
            sb.append(strSymbol);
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

    /**
     * Decodes one quote-database field by its numeric type; other types fall through with no
     * action.
     */
    public void onQuoteData(String symbol, ATServerAPIDefines.QuoteDbDataItem data)
    {
        int tickerId = m_ATAdmin.getTradableID(symbol);
        switch(data.m_dataItem.fieldType.m_atQuoteFieldType)
        {
            case 5:   // price field
            {
                // Copies the first 5 bytes, so the item data must hold at least that many or
                // arraycopy throws.
                byte[] buffer = new byte[5];
                System.arraycopy(data.GetItemData(), 0, buffer, 0, buffer.length);
                TickerPlantDefines.PRICE price = FeedParser.ParsePrice(buffer,0);
                ATServerAPIDefines.ATPRICE finalPrice = new ATServerAPIDefines().new ATPRICE();
                finalPrice.price = Price.ToDouble(price);
                finalPrice.precision = Helpers.TickerPlantPrecisionToATPrecision(price.precision);

                break;
            }
            case 27:   // 8-byte little-endian value
            {
                // Needs at least 8 bytes of item data; they are read as one long with the least
                // significant byte first.
                byte[] buffer = new byte[8];
                System.arraycopy(data.GetItemData(), 0, buffer, 0, 8);
                long timeEpoch = ByteBuffer.wrap(buffer).order(java.nio.ByteOrder.LITTLE_ENDIAN).getLong();

                break;
            }

            default: break;
        }
    }

    /**
     * Empty: the start of a historical data response is accepted and ignored.
     */
    public void onHistoricalDataBegin()
    {
    }

    /**
     * Empty: the end of a historical data response is accepted and ignored.
     */
    public void onHistoricalDataEnd()
    {
    }

    /**
     * Empty: historical bar records are accepted and discarded.
     */
    public void onHistoricalData(ATServerAPIDefines.ATBARHISTORY_RECORD record)
    {
    }
    
    /**
     * Waits on this object's monitor, so a notify on this source wakes it early. An interrupt is
     * swallowed and ends the wait with the interrupt flag cleared.
     */
    public void idle(long time)
    {
        synchronized(this)
        {
            try
            {
                wait(time);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Splits the input on whitespace. The first token, matched without regard to case, names the
     * command, and the token count picks the request form. Input that matches no branch is ignored
     * without a message.
     */
    public void processInput(String userInput)
    {
        StringTokenizer tokenizer = new StringTokenizer(userInput);
        List<String> tokens = new ArrayList<String>();
        while(tokenizer.hasMoreTokens()) tokens.add(tokenizer.nextToken());

        int count = tokens.size();
        // "getQuoteDb A,B" splits on commas into two symbols; a token without a comma is sent as a
        // single symbol.
        if(count >= 2 && tokens.get(0).equalsIgnoreCase("getQuoteDb"))
        {
            String strSymbols = tokens.get(1).toString();
            List<ATServerAPIDefines.ATSYMBOL> lstSymbols = new ArrayList<ATServerAPIDefines.ATSYMBOL>();
            if(strSymbols.isEmpty() || strSymbols.contains(","))
            {
                StringTokenizer symbolTokenizer = new StringTokenizer(strSymbols, ",");
                while(symbolTokenizer.hasMoreTokens())
                {
                	ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(symbolTokenizer.nextToken());
                	lstSymbols.add(atSymbol);
                }
            }
            else
            {
                //one symbol request
            	ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbols);
                lstSymbols.add(atSymbol);
            }

            // Asks for field types 5, 27 and 33; onQuoteData decodes 5 and 27 only.
            List<ATServerAPIDefines.ATQuoteFieldType> lstFieldTypes = new ArrayList<ATServerAPIDefines.ATQuoteFieldType>();
            lstFieldTypes.add(new ATServerAPIDefines().new ATQuoteFieldType((short) 5));
            lstFieldTypes.add(new ATServerAPIDefines().new ATQuoteFieldType((short) 27));
            lstFieldTypes.add(new ATServerAPIDefines().new ATQuoteFieldType((short) 33));

            // A negative return value is an error code, turned into text below.
            long request = m_ATRequestor.SendATQuoteDbRequest(lstSymbols, lstSymbols.size(),lstFieldTypes,lstFieldTypes.size(), 30000);
            OLogger.log("SEND " +  request + ": " + tokens.get(0).toString() + " request [" + strSymbols + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count == 5 && tokens.get(0).equalsIgnoreCase("getIntradayHistoryBars"))
        {
            String strSymbol = tokens.get(1).toString();
            ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbol);
            // parseShort throws on non-numeric input, and the exception propagates out of
            // processInput.
            short minutes = Short.parseShort(tokens.get(2).toString());
            ATServerAPIDefines.SYSTEMTIME beginDateTime = Helpers.StringToATTime(tokens.get(3).toString());
            ATServerAPIDefines.SYSTEMTIME endDateTime = Helpers.StringToATTime(tokens.get(4).toString());
            ATServerAPIDefines.ATBarHistoryType barHistoryType = new ATServerAPIDefines().new ATBarHistoryType((byte) 0);
            long request = m_ATRequestor.SendATBarHistoryDbRequest(atSymbol, barHistoryType, minutes, beginDateTime, endDateTime, 30000);
            OLogger.log("SEND " + request + ": " + tokens.get(0).toString() + " request [" + strSymbol  + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count == 6 && tokens.get(0).equalsIgnoreCase("getIntradayHistoryBars"))
        {
            String strSymbol = tokens.get(1).toString();
            ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbol);
            short minutes = Short.parseShort(tokens.get(2).toString());
            ATServerAPIDefines.SYSTEMTIME beginDateTime = Helpers.StringToATTime(tokens.get(3).toString());
            int numRecords = Integer.parseInt(tokens.get(4).toString());
            // Parsed as an int and cast to byte, so 257 becomes 1.
            byte byteCursorType = (byte)Integer.parseInt(tokens.get(5).toString());
            ATServerAPIDefines.ATBarHistoryType barHistoryType = new ATServerAPIDefines().new ATBarHistoryType((byte) 0);
            long request = m_ATRequestor.SendATBarHistoryDbRequest(atSymbol, barHistoryType, minutes,beginDateTime, numRecords,new ATServerAPIDefines().new ATCursorType(byteCursorType), 30000);
            OLogger.log("SEND " +  request + ": " + tokens.get(0).toString() + " request [" + strSymbol + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count == 4 && (tokens.get(0).equalsIgnoreCase("getDailyHistoryBars") || tokens.get(0).equalsIgnoreCase("getWeeklyHistoryBars")))
        {
            String strSymbol = tokens.get(1).toString();
            ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbol);
            ATServerAPIDefines.SYSTEMTIME beginDateTime = Helpers.StringToATTime(tokens.get(2).toString());
            ATServerAPIDefines.SYSTEMTIME endDateTime = Helpers.StringToATTime(tokens.get(3).toString());
            ATServerAPIDefines.ATBarHistoryType barHistoryType = tokens.get(0).equalsIgnoreCase("getDailyHistoryBars") ? new ATServerAPIDefines().new ATBarHistoryType((byte) 1) : new ATServerAPIDefines().new ATBarHistoryType((byte) 2);
            long request = m_ATRequestor.SendATBarHistoryDbRequest(atSymbol, barHistoryType, (short)0,beginDateTime, endDateTime, 30000);
            OLogger.log("SEND " + request + ": " + tokens.get(0).toString() + " request [" + strSymbol + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count == 3 && (tokens.get(0).equalsIgnoreCase("getDailyHistoryBars") || tokens.get(0).equalsIgnoreCase("getWeeklyHistoryBars")))
        {
            String strSymbol = tokens.get(1).toString();
            ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbol);
            int numRecords = Integer.parseInt(tokens.get(2).toString());
            ATServerAPIDefines.ATBarHistoryType barHistoryType = tokens.get(0).equalsIgnoreCase("getDailyHistoryBars") ? new ATServerAPIDefines().new ATBarHistoryType((byte) 1) : new ATServerAPIDefines().new ATBarHistoryType((byte) 2);
            long request = m_ATRequestor.SendATBarHistoryDbRequest(atSymbol, barHistoryType, (short)0, numRecords, 30000);
            OLogger.log("SEND " +  request + ": " + tokens.get(0).toString() + " request [" + strSymbol + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count == 5 && (tokens.get(0).equalsIgnoreCase("getDailyHistoryBars") || tokens.get(0).equalsIgnoreCase("getWeeklyHistoryBars")))
        {
            String strSymbol = tokens.get(1).toString();
            ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbol);
            ATServerAPIDefines.SYSTEMTIME beginDateTime = Helpers.StringToATTime(tokens.get(2).toString());
            int numRecords = Integer.parseInt(tokens.get(3).toString());
            byte byteCursorType = (byte)Integer.parseInt(tokens.get(4).toString());

            ATServerAPIDefines.ATBarHistoryType barHistoryType = tokens.get(0).equalsIgnoreCase("getDailyHistoryBars") ? new ATServerAPIDefines().new ATBarHistoryType((byte) 1) : new ATServerAPIDefines().new ATBarHistoryType((byte) 2);
            long request = m_ATRequestor.SendATBarHistoryDbRequest(atSymbol, barHistoryType, (short)0, beginDateTime,numRecords, new ATServerAPIDefines().new ATCursorType(byteCursorType), 30000);
            OLogger.log("SEND " + request + ": " + tokens.get(0).toString() + " request [" +  strSymbol + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count == 4 && tokens.get(0).equalsIgnoreCase("getTicks"))
        {
            String strSymbol = tokens.get(1).toString();
            ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbol);
            ATServerAPIDefines.SYSTEMTIME beginDateTime = Helpers.StringToATTime(tokens.get(2).toString());
            ATServerAPIDefines.SYSTEMTIME endDateTime = Helpers.StringToATTime(tokens.get(3).toString());
            long request = m_ATRequestor.SendATTickHistoryDbRequest(atSymbol, true, true, beginDateTime, endDateTime, 30000);
            OLogger.log("SEND " + request + ": " + tokens.get(0).toString() +  " request [" + strSymbol + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count == 3 && tokens.get(0).equalsIgnoreCase("getTicks"))
        {
            String strSymbol = tokens.get(1).toString();
            ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbol);
            int numRecords = Integer.parseInt(tokens.get(2).toString());
            long request = m_ATRequestor.SendATTickHistoryDbRequest(atSymbol, true, true, numRecords, 30000);
            OLogger.log("SEND " + request + ": " + tokens.get(0).toString() + " request [" + strSymbol + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count == 5 && tokens.get(0).equalsIgnoreCase("getTicks"))
        {
            String strSymbol = tokens.get(1).toString();
            ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbol);
            ATServerAPIDefines.SYSTEMTIME beginDateTime = Helpers.StringToATTime(tokens.get(2).toString());
            int numRecords = Integer.parseInt(tokens.get(3).toString());
            byte byteCursorType = (byte)Integer.parseInt(tokens.get(4).toString());
            long request = m_ATRequestor.SendATTickHistoryDbRequest(atSymbol, true, true, beginDateTime, numRecords, new ATServerAPIDefines().new ATCursorType(byteCursorType), 30000);
            OLogger.log("SEND " + request + ": " + tokens.get(0).toString() + " request [" + strSymbol + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count >= 3 && tokens.get(0).equalsIgnoreCase("getMarketMovers"))
        {
            String strSymbol = tokens.get(1).toString();
            ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbol);
            atSymbol.symbolType = 84;
            // getBytes uses the platform default charset.
            atSymbol.exchangeType = tokens.get(2).toString().getBytes()[0];
            List<ATServerAPIDefines.ATSYMBOL> lstSymbols = new ArrayList<ATServerAPIDefines.ATSYMBOL>();
            lstSymbols.add(atSymbol);
            long request = m_ATRequestor.SendATMarketMoversDbRequest(lstSymbols, lstSymbols.size(), 30000);
            OLogger.log("SEND " +  request + ": " + tokens.get(0).toString() + " request [" + strSymbol + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count >= 3 && (tokens.get(0).equalsIgnoreCase("subscribeMarketMovers") || tokens.get(0).equalsIgnoreCase("unsubscribeMarketMovers")))
        {
            String strSymbol = tokens.get(1).toString();
            ATServerAPIDefines.ATSYMBOL atSymbol = Helpers.StringToSymbol(strSymbol);
            atSymbol.symbolType = 84;
            atSymbol.exchangeType = tokens.get(2).toString().getBytes()[0];
            ATServerAPIDefines.ATStreamRequestType requestType = new ATServerAPIDefines().new ATStreamRequestType();
            requestType.m_streamRequestType = tokens.get(0).equalsIgnoreCase("subscribeMarketMovers") ? (byte) 1 : (byte) 2;
            List<ATServerAPIDefines.ATSYMBOL> lstSymbols = new ArrayList<ATServerAPIDefines.ATSYMBOL>();
            lstSymbols.add(atSymbol);
            long request = m_ATRequestor.SendATMarketMoversStreamRequest(lstSymbols,lstSymbols.size(),requestType, 30000);
            OLogger.log("SEND " + request + ": " + tokens.get(0).toString() + " request [" + strSymbol + "]");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int)request));
            }
        }
        else if(count >= 3 && tokens.get(0).equalsIgnoreCase("getMarketHolidays"))
        {
            short yearsGoingBack = Short.parseShort(tokens.get(1).toString());
            short yearsGoingForward = Short.parseShort(tokens.get(2).toString());
            long request = m_ATRequestor.SendATMarketHolidaysRequest(yearsGoingBack,yearsGoingForward,30000);
            OLogger.log("SEND " + request + ":MarketHolidays request for " +  yearsGoingBack + " years back and " + yearsGoingForward + " years forward");
            if(request < 0)
            {
                OLogger.log("Error = " + Errors.GetStringFromError((int) request));
            }
        }
    }

    /**
     * Treats the fields as New York wall-clock time and returns the epoch value from OTimeZone as
     * an int.
     */
    public int getEpochTime(int year, int month, int day, int hour, int minute, int second)
    {
        int epochtime = OTimeZone.getInstance("NEWYORK").getEpochTime(year, month, day, hour, minute, second);
        return epochtime;
    }

    /**
     * Flushes after every 501 lines: the counter goes 1 to 501, the flush runs when it passes 500,
     * and it resets to 0. shutDown flushes whatever remains.
     */
    private void saveMessage(String msg)
    {
        m_MessageStoreWriter.println(msg);
        m_writercount++;
        if (m_writercount > 500)
        {
            m_MessageStoreWriter.flush();
            m_writercount = 0;
        }
    }
}
