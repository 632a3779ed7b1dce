// Stand-in for the ActiveTick feed API (commercial client library, served by no registry, its
// servers out of reach): the record types that com.belbera.activetick reads and writes.
package at.shared;

public class ATServerAPIDefines
{
	public class ATGUID
	{
		public String m_Guid;
		public void SetGuid(String guid) { m_Guid = guid; }
	}

	public class SYSTEMTIME
	{
		public short year, month, day, hour, minute, second, milliseconds;
	}

	public class ATSYMBOL
	{
		/** symbol bytes, NUL-terminated */
		public byte[] symbol;
		public byte symbolType, exchangeType;
	}

	public class ATPRICE
	{
		public double price;
		public byte precision;
	}

	/** 1 subscribe, 2 unsubscribe */
	public class ATStreamRequestType
	{
		public byte m_streamRequestType;
	}

	public class ATQuoteFieldType
	{
		public short m_atQuoteFieldType;
		public ATQuoteFieldType(short type) { m_atQuoteFieldType = type; }
	}

	/** 0 intraday, 1 daily, 2 weekly */
	public class ATBarHistoryType
	{
		public byte m_barHistoryType;
		public ATBarHistoryType(byte type) { m_barHistoryType = type; }
	}

	/** 2 walks back from the given time, anything else forward */
	public class ATCursorType
	{
		public byte m_cursorType;
		public ATCursorType(byte type) { m_cursorType = type; }
	}

	public class ATLoginResponseType
	{
		/** 1 success, 2 invalid user id, 3 invalid password */
		public byte m_atLoginResponseType;
	}

	public class ATLOGIN_RESPONSE
	{
		public ATLoginResponseType loginResponse = new ATLoginResponseType();
	}

	/** 1 disconnected, 3 connected */
	public class ATSessionStatusType
	{
		public byte m_atSessionStatusType;
	}

	/** 1 success, 3 more records than one reply holds */
	public class ATTickHistoryResponseType
	{
		public byte m_responseType;
	}

	public class ATSTREAM_UPDATE
	{
		public ATSYMBOL symbol;
	}

	public class ATQUOTESTREAM_TRADE_UPDATE extends ATSTREAM_UPDATE
	{
		public ATPRICE lastPrice = new ATPRICE();
		public long lastSize;
		public SYSTEMTIME lastDateTime;
	}

	public class ATQUOTESTREAM_QUOTE_UPDATE extends ATSTREAM_UPDATE
	{
		public ATPRICE bidPrice = new ATPRICE(), askPrice = new ATPRICE();
		public long bidSize, askSize;
		public SYSTEMTIME quoteDateTime;
	}

	public class ATHistoryRecordType
	{
		/** 1 trade, 2 quote */
		public byte m_historyRecordType;
	}

	public class ATTICKHISTORY_RECORD
	{
		public ATHistoryRecordType recordType = new ATHistoryRecordType();
	}

	public class ATTICKHISTORY_TRADE_RECORD extends ATTICKHISTORY_RECORD
	{
		public ATPRICE lastPrice = new ATPRICE();
		public long lastSize;
		public SYSTEMTIME lastDateTime;
	}

	public class ATTICKHISTORY_QUOTE_RECORD extends ATTICKHISTORY_RECORD
	{
		public ATPRICE bidPrice = new ATPRICE(), askPrice = new ATPRICE();
		public long bidSize, askSize;
		public SYSTEMTIME quoteDateTime;
	}

	public class ATBARHISTORY_RECORD
	{
		public SYSTEMTIME barTime;
		public ATPRICE open = new ATPRICE(), high = new ATPRICE(), low = new ATPRICE(), close = new ATPRICE();
		public long volume;
	}

	public class ATQuoteDbDataItem
	{
		public ATQuoteFieldType fieldType;
		public byte[] data;
	}

	public class QuoteDbDataItem
	{
		public ATQuoteDbDataItem m_dataItem = new ATQuoteDbDataItem();
		public byte[] GetItemData() { return m_dataItem.data; }
	}
}
