// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines). A session talks to no
// server: its own thread answers the requests in the order they were sent and, once logged in,
// sends a quote and a trade of each subscribed symbol every 200 ms. Prices come from price(): a
// slow wave around a base that the symbol's name sets, the same for live and history requests.
package at.feedapi;

import at.shared.ATServerAPIDefines;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Session implements Runnable
{
	/** the feed's times are New York wall-clock times */
	static final ZoneId MARKET = ZoneId.of("America/New_York");

	final LinkedBlockingQueue<Runnable> m_Replies = new LinkedBlockingQueue<Runnable>();
	final Map<Long, Runnable> m_Pending = new ConcurrentHashMap<Long, Runnable>();
	final Set<String> m_Subscribed = ConcurrentHashMap.newKeySet();
	ATCallback.ATServerTimeUpdateCallback m_TimeCallback;
	ActiveTickStreamListener m_StreamListener;
	String m_ApiUserId;
	long m_LastRequest;
	volatile boolean m_LoggedIn;
	volatile Thread m_Thread;

	public void SetServerTimeUpdateCallback(ATCallback.ATServerTimeUpdateCallback callback)
	{
		m_TimeCallback = callback;
	}

	public ServerConnection GetServerConnection()
	{
		return new ServerConnection(this);
	}

	public boolean IsConnected()
	{
		return m_Thread != null;
	}

	public void DestroySession()
	{
		stop();
		m_Subscribed.clear();
		m_Pending.clear();
	}

	synchronized void start(final ATCallback.ATSessionStatusChangeCallback callback)
	{
		stop();
		m_Replies.add(new Runnable() {
			public void run()
			{
				ATServerAPIDefines.ATSessionStatusType status = Helpers.DEFINES.new ATSessionStatusType();
				status.m_atSessionStatusType = 3;
				callback.process(Session.this, status);
			}
		});
		m_Thread = new Thread(this, "ActiveTick stand-in session");
		m_Thread.setDaemon(true);
		m_Thread.start();
	}

	synchronized void stop()
	{
		m_LoggedIn = false;
		m_Replies.clear();
		Thread t = m_Thread;
		m_Thread = null;
		if (t != null) t.interrupt();
	}

	synchronized long newRequest()
	{
		return ++m_LastRequest;
	}

	public void run()
	{
		long next_quote = 0, next_time = 0;
		while (m_Thread == Thread.currentThread())
		{
			try
			{
				Runnable reply = m_Replies.poll(50, TimeUnit.MILLISECONDS);
				if (reply != null)
				{
					// a reply takes a network's time to come back
					Thread.sleep(20);
					reply.run();
				}
				long now = System.currentTimeMillis();
				if (now >= next_quote && m_LoggedIn && m_StreamListener != null)
				{
					for (String symbol : m_Subscribed) publish(symbol, now);
					next_quote = now + 200;
				}
				if (now >= next_time && m_TimeCallback != null)
				{
					m_TimeCallback.process(toTime(now));
					next_time = now + 1000;
				}
			}
			catch (InterruptedException e)
			{
				return;
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}
	}

	void publish(String symbol, long now)
	{
		ATServerAPIDefines.ATQUOTESTREAM_QUOTE_UPDATE quote = Helpers.DEFINES.new ATQUOTESTREAM_QUOTE_UPDATE();
		quote.symbol = Helpers.StringToSymbol(symbol);
		setPrice(quote.bidPrice, price(symbol, now) - 0.01);
		setPrice(quote.askPrice, price(symbol, now) + 0.01);
		quote.bidSize = size(symbol, now);
		quote.askSize = size(symbol, now + 1000);
		quote.quoteDateTime = toTime(now);
		m_StreamListener.OnATStreamQuoteUpdate(quote);

		ATServerAPIDefines.ATQUOTESTREAM_TRADE_UPDATE trade = Helpers.DEFINES.new ATQUOTESTREAM_TRADE_UPDATE();
		trade.symbol = quote.symbol;
		setPrice(trade.lastPrice, price(symbol, now));
		trade.lastSize = size(symbol, now + 2000);
		trade.lastDateTime = quote.quoteDateTime;
		m_StreamListener.OnATStreamTradeUpdate(trade);
	}

	/** base 20.00 to 199.99 set by the symbol, moving 1% up and down over about six minutes */
	static double price(String symbol, long millis)
	{
		double base = 20 + Math.floorMod(symbol.hashCode(), 18000) / 100.0;
		return Math.round(base * (1 + 0.01 * Math.sin(millis / 60000.0)) * 100) / 100.0;
	}

	static long size(String symbol, long millis)
	{
		return 100 * (1 + Math.floorMod(symbol.hashCode() + millis / 1000, 9));
	}

	static void setPrice(ATServerAPIDefines.ATPRICE price, double value)
	{
		price.price = Math.round(value * 100) / 100.0;
		price.precision = 2;
	}

	static String symbolName(ATServerAPIDefines.ATSYMBOL symbol)
	{
		String s = new String(symbol.symbol);
		int end = s.indexOf('\0');
		return end < 0 ? s : s.substring(0, end);
	}

	static ATServerAPIDefines.SYSTEMTIME toTime(long millis)
	{
		ZonedDateTime z = Instant.ofEpochMilli(millis).atZone(MARKET);
		ATServerAPIDefines.SYSTEMTIME t = Helpers.DEFINES.new SYSTEMTIME();
		t.year = (short) z.getYear();
		t.month = (short) z.getMonthValue();
		t.day = (short) z.getDayOfMonth();
		t.hour = (short) z.getHour();
		t.minute = (short) z.getMinute();
		t.second = (short) z.getSecond();
		t.milliseconds = (short) (z.getNano() / 1000000);
		return t;
	}

	static ZonedDateTime toZoned(ATServerAPIDefines.SYSTEMTIME t)
	{
		return ZonedDateTime.of(t.year, t.month, t.day, t.hour, t.minute, t.second, t.milliseconds * 1000000, MARKET);
	}
}
