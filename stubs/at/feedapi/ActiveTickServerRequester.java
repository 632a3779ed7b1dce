// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines and Session): sends the
// requests of a session and hands the replies, computed from Session.price, to the On... methods,
// on the session's thread. A request returns its id, or a negative error when the session is not
// connected.
package at.feedapi;

import at.shared.ATServerAPIDefines;
import at.utils.jlib.Errors;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Vector;

public class ActiveTickServerRequester
{
	/** most records one history reply holds */
	public static final int MAX_RECORDS = 10000;

	protected ActiveTickServerAPI m_ServerAPI;
	protected Session m_Session;
	protected ActiveTickStreamListener m_StreamListener;
	volatile boolean m_Closed;

	interface Reply { void run(long request); }

	static final Reply NO_REPLY = new Reply() { public void run(long request) { } };

	public ActiveTickServerRequester(ActiveTickServerAPI api, Session session, ActiveTickStreamListener listener)
	{
		m_ServerAPI = api;
		m_Session = session;
		m_StreamListener = listener;
	}

	long send(final Reply reply)
	{
		if (!m_Session.IsConnected()) return Errors.NOT_CONNECTED;
		final long request = m_Session.newRequest();
		m_Session.m_Replies.add(new Runnable() {
			public void run() { if (!m_Closed) reply.run(request); }
		});
		return request;
	}

	public void CloseAllRequests()
	{
		m_Closed = true;
	}

	public long SendATQuoteStreamRequest(final List<ATServerAPIDefines.ATSYMBOL> symbols, final int count,
		final ATServerAPIDefines.ATStreamRequestType type, long timeout)
	{
		return send(new Reply() {
			public void run(long request)
			{
				for (int i = 0; i < count; i++)
				{
					String symbol = Session.symbolName(symbols.get(i));
					if (type.m_streamRequestType == 1) m_Session.m_Subscribed.add(symbol);
					else m_Session.m_Subscribed.remove(symbol);
				}
			}
		});
	}

	/** field 5: last price (precision byte, little-endian scaled int); 27: time in epoch seconds (little-endian long) */
	public long SendATQuoteDbRequest(final List<ATServerAPIDefines.ATSYMBOL> symbols, final int count,
		final List<ATServerAPIDefines.ATQuoteFieldType> fields, final int fieldCount, long timeout)
	{
		return send(new Reply() {
			public void run(long request)
			{
				long now = System.currentTimeMillis();
				for (int i = 0; i < count; i++)
				{
					String symbol = Session.symbolName(symbols.get(i));
					Vector<ATServerAPIDefines.QuoteDbDataItem> items = new Vector<ATServerAPIDefines.QuoteDbDataItem>();
					for (int k = 0; k < fieldCount; k++)
					{
						ATServerAPIDefines.QuoteDbDataItem item = Helpers.DEFINES.new QuoteDbDataItem();
						item.m_dataItem.fieldType = fields.get(k);
						ByteBuffer data = ByteBuffer.allocate(fields.get(k).m_atQuoteFieldType == 5 ? 5
							: fields.get(k).m_atQuoteFieldType == 27 ? 8 : 0).order(ByteOrder.LITTLE_ENDIAN);
						if (data.capacity() == 5) data.put((byte) 2).putInt((int) Math.round(Session.price(symbol, now) * 100));
						if (data.capacity() == 8) data.putLong(now / 1000);
						item.m_dataItem.data = data.array();
						items.add(item);
					}
					OnQuoteDbResponse(request, symbol, items);
				}
			}
		});
	}

	public long SendATBarHistoryDbRequest(ATServerAPIDefines.ATSYMBOL symbol, ATServerAPIDefines.ATBarHistoryType type,
		short minutes, ATServerAPIDefines.SYSTEMTIME begin, ATServerAPIDefines.SYSTEMTIME end, long timeout)
	{
		ZonedDateTime first = align(Session.toZoned(begin), type);
		return sendBars(symbol, type, minutes, first, Session.toZoned(end));
	}

	public long SendATBarHistoryDbRequest(ATServerAPIDefines.ATSYMBOL symbol, ATServerAPIDefines.ATBarHistoryType type,
		short minutes, ATServerAPIDefines.SYSTEMTIME begin, int records, ATServerAPIDefines.ATCursorType cursor, long timeout)
	{
		ZonedDateTime first = align(Session.toZoned(begin), type);
		if (cursor.m_cursorType == 2) first = step(first, type, minutes, 1 - records);
		return sendBars(symbol, type, minutes, first, step(first, type, minutes, records - 1));
	}

	public long SendATBarHistoryDbRequest(ATServerAPIDefines.ATSYMBOL symbol, ATServerAPIDefines.ATBarHistoryType type,
		short minutes, int records, long timeout)
	{
		ZonedDateTime last = align(ZonedDateTime.now(Session.MARKET), type);
		return sendBars(symbol, type, minutes, step(last, type, minutes, 1 - records), last);
	}

	static ZonedDateTime align(ZonedDateTime time, ATServerAPIDefines.ATBarHistoryType type)
	{
		return time.truncatedTo(type.m_barHistoryType == 0 ? ChronoUnit.MINUTES : ChronoUnit.DAYS);
	}

	/** n bars on: type 0 by the given minutes, 1 by days, 2 by weeks */
	static ZonedDateTime step(ZonedDateTime time, ATServerAPIDefines.ATBarHistoryType type, short minutes, int n)
	{
		if (type.m_barHistoryType == 0) return time.plusMinutes((long) Math.max(1, minutes) * n);
		return type.m_barHistoryType == 1 ? time.plusDays(n) : time.plusWeeks(n);
	}

	long sendBars(ATServerAPIDefines.ATSYMBOL symbol, final ATServerAPIDefines.ATBarHistoryType type, final short minutes,
		final ZonedDateTime first, final ZonedDateTime last)
	{
		final String name = Session.symbolName(symbol);
		return send(new Reply() {
			public void run(long request)
			{
				Vector<ATServerAPIDefines.ATBARHISTORY_RECORD> bars = new Vector<ATServerAPIDefines.ATBARHISTORY_RECORD>();
				for (ZonedDateTime t = first; !t.isAfter(last) && bars.size() < MAX_RECORDS; t = step(t, type, minutes, 1))
				{
					long a = t.toInstant().toEpochMilli(), b = step(t, type, minutes, 1).toInstant().toEpochMilli();
					double open = Session.price(name, a), close = Session.price(name, b), mid = Session.price(name, (a + b) / 2);
					ATServerAPIDefines.ATBARHISTORY_RECORD bar = Helpers.DEFINES.new ATBARHISTORY_RECORD();
					bar.barTime = Session.toTime(a);
					Session.setPrice(bar.open, open);
					Session.setPrice(bar.close, close);
					Session.setPrice(bar.high, Math.max(mid, Math.max(open, close)));
					Session.setPrice(bar.low, Math.min(mid, Math.min(open, close)));
					bar.volume = Session.size(name, a) * ((b - a) / 60000);
					bars.add(bar);
				}
				OnBarHistoryDbResponse(request, bars);
			}
		});
	}

	public long SendATTickHistoryDbRequest(ATServerAPIDefines.ATSYMBOL symbol, boolean trades, boolean quotes,
		ATServerAPIDefines.SYSTEMTIME begin, ATServerAPIDefines.SYSTEMTIME end, long timeout)
	{
		return sendTicks(symbol, trades, quotes, Session.toZoned(begin).toEpochSecond(), Session.toZoned(end).toEpochSecond(), MAX_RECORDS);
	}

	public long SendATTickHistoryDbRequest(ATServerAPIDefines.ATSYMBOL symbol, boolean trades, boolean quotes, int records, long timeout)
	{
		long last = System.currentTimeMillis() / 1000;
		return sendTicks(symbol, trades, quotes, last - seconds(trades, quotes, records) + 1, last, records);
	}

	public long SendATTickHistoryDbRequest(ATServerAPIDefines.ATSYMBOL symbol, boolean trades, boolean quotes,
		ATServerAPIDefines.SYSTEMTIME begin, int records, ATServerAPIDefines.ATCursorType cursor, long timeout)
	{
		long first = Session.toZoned(begin).toEpochSecond();
		if (cursor.m_cursorType == 2) first -= seconds(trades, quotes, records) - 1;
		return sendTicks(symbol, trades, quotes, first, first + seconds(trades, quotes, records) - 1, records);
	}

	/** seconds of history that hold the given count of records, at one trade and one quote a second */
	static long seconds(boolean trades, boolean quotes, int records)
	{
		int perSecond = (trades ? 1 : 0) + (quotes ? 1 : 0);
		return perSecond == 0 ? 0 : (records + perSecond - 1) / perSecond;
	}

	long sendTicks(ATServerAPIDefines.ATSYMBOL symbol, final boolean trades, final boolean quotes,
		final long first, final long last, final int limit)
	{
		final String name = Session.symbolName(symbol);
		return send(new Reply() {
			public void run(long request)
			{
				Vector<ATServerAPIDefines.ATTICKHISTORY_RECORD> records = new Vector<ATServerAPIDefines.ATTICKHISTORY_RECORD>();
				ATServerAPIDefines.ATTickHistoryResponseType response = Helpers.DEFINES.new ATTickHistoryResponseType();
				response.m_responseType = 1;
				for (long t = first; t <= last; t++)
				{
					long millis = t * 1000;
					if (trades)
					{
						ATServerAPIDefines.ATTICKHISTORY_TRADE_RECORD trade = Helpers.DEFINES.new ATTICKHISTORY_TRADE_RECORD();
						trade.recordType.m_historyRecordType = 1;
						Session.setPrice(trade.lastPrice, Session.price(name, millis));
						trade.lastSize = Session.size(name, millis + 2000);
						trade.lastDateTime = Session.toTime(millis);
						records.add(trade);
					}
					if (quotes)
					{
						ATServerAPIDefines.ATTICKHISTORY_QUOTE_RECORD quote = Helpers.DEFINES.new ATTICKHISTORY_QUOTE_RECORD();
						quote.recordType.m_historyRecordType = 2;
						Session.setPrice(quote.bidPrice, Session.price(name, millis) - 0.01);
						Session.setPrice(quote.askPrice, Session.price(name, millis) + 0.01);
						quote.bidSize = Session.size(name, millis);
						quote.askSize = Session.size(name, millis + 1000);
						quote.quoteDateTime = Session.toTime(millis);
						records.add(quote);
					}
					if (records.size() >= limit)
					{
						if (t < last) response.m_responseType = 3;
						break;
					}
				}
				records.setSize(Math.min(records.size(), limit));
				OnTickHistoryDbResponse(request, response, records);
			}
		});
	}

	/** Market movers and holidays: the stand-in keeps no such lists, so these are accepted and left unanswered. */
	public long SendATMarketMoversDbRequest(List<ATServerAPIDefines.ATSYMBOL> symbols, int count, long timeout)
	{
		return send(NO_REPLY);
	}

	public long SendATMarketMoversStreamRequest(List<ATServerAPIDefines.ATSYMBOL> symbols, int count,
		ATServerAPIDefines.ATStreamRequestType type, long timeout)
	{
		return send(NO_REPLY);
	}

	public long SendATMarketHolidaysRequest(short yearsBack, short yearsForward, long timeout)
	{
		return send(NO_REPLY);
	}

	public void OnQuoteDbResponse(long request, String symbol, Vector<ATServerAPIDefines.QuoteDbDataItem> items) { }

	public void OnBarHistoryDbResponse(long request, Vector<ATServerAPIDefines.ATBARHISTORY_RECORD> records) { }

	public void OnTickHistoryDbResponse(long request, ATServerAPIDefines.ATTickHistoryResponseType response,
		Vector<ATServerAPIDefines.ATTICKHISTORY_RECORD> records) { }
}
