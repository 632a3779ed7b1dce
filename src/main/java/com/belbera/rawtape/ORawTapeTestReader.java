/*
 * Memory-maps a tape file, reads it as little-endian 64-bit ticks and writes one readable line per
 * tick to a fixed output file. Each tick is split into a type byte, a 24-bit tradable id and a
 * 32-bit value. Timestamps are formatted as New York time and also echoed to the console, while
 * price and size types are printed with the tradable's symbol. init must run before readTapes,
 * because interpretTick writes through the PrintWriter that init creates.
 */
package com.belbera.rawtape;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.OException;
import com.pelmevik.catalog.OTradableCatalog;
import com.pelmevik.common.OQuoteTick;
import com.pelmevik.common.OTimeZone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class ORawTapeTestReader
{
	RandomAccessFile m_RAFile;
	MappedByteBuffer m_MBBuffer;
	LongBuffer m_LBuffer;
	boolean m_End;
	
	String m_outfile = "C:/belbera/rawtape/ORawTapeTestReader.out";
	FileOutputStream m_OutStream;
	PrintWriter m_OutWriter;
	
	public static void main(String []args)
	{
		ORawTapeTestReader reader = new ORawTapeTestReader();
		
		reader.init();
		
		// This is assigned before readTapes, so it is in place before interpretTick first asks for
		// the catalog instance.
		OPortalXP.g_DeployDir = "C:/lanvitec/";
		
		try
		{
			reader.readTapes("C:/belbera/rawtape/B0.qot");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void init()
	{
		try
		{
			File out = new File(m_outfile);
			m_OutStream = new FileOutputStream(out);
			m_OutWriter = new PrintWriter(m_OutStream);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public void readTapes(String file)
		throws Exception
	{
		openFile(file);
		
		long tick;
		while (true)
		{
			tick = getNextTick();
			// A zero tick inside the file is still interpreted, because m_End is only set once the
			// buffer is exhausted.
			if (tick == 0 && m_End)
			{
				if (m_OutWriter != null)
					m_OutWriter.flush();
				break;
			}
			
			interpretTick(tick);
		}
	}
	
	private void openFile(String file)
		throws Exception
	{
		m_RAFile = new RandomAccessFile(file, "r");
		long len = m_RAFile.length();
		m_MBBuffer = m_RAFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, len);
		// The order must be set before asLongBuffer, since the view takes the byte order in effect
		// when it is made; a file length that is not a multiple of 8 leaves the trailing bytes
		// unread.
		m_MBBuffer.order(ByteOrder.LITTLE_ENDIAN);
		m_LBuffer = m_MBBuffer.asLongBuffer();
	}
	
	private long getNextTick()
		throws OException
	{
		if (m_LBuffer.remaining() > 0)
		{
			long tick = m_LBuffer.get();
			
			return tick;
		}
		else
		{
			m_End = true;
			return 0;
		}
	}
	
	private void interpretTick(long tick)
		throws Exception
	{
		OTradableCatalog catalog = OTradableCatalog.getInstance();
		
		// For example, tick 0x0200000500000BB8 gives type 2, tradable id 5 and value 3000.
		int firstint = ((int) (tick>>32)) & 0xFFFFFFFF ;
		int type = (firstint >> 24) & 0xFF;
		int tradableid = firstint & 0x00FFFFFF;
		// These are the low 32 bits, taken as a signed int.
		int value = ((int) tick) & 0xFFFFFFFF;
		
		String ex = "";
		String symbol = "";
		// Timestamp ticks carry no tradable, so the catalog lookups are skipped for them.
		if (type != OQuoteTick.QT_TIMESTAMP)
		{
			ex = catalog.getExchangeSymbol(tradableid);
			symbol = catalog.getTradableSymbol(tradableid);
		}
		
		// Types not listed here produce no output.
		switch (type)
		{
		case OQuoteTick.QT_TIMESTAMP:
			printTime(value);
			break;
		case OQuoteTick.QT_LASTSALE:
			m_OutWriter.println(symbol + " last = " + getValueInString(value, true));
			break;
		case OQuoteTick.QT_LASTVOLUME:
			m_OutWriter.println(symbol + " lastSIze = " + getValueInString(value, false));
			break;
		case OQuoteTick.QT_BID:
			m_OutWriter.println(symbol + " bid = " + getValueInString(value, true));
			break;
		case OQuoteTick.QT_ASK:
			m_OutWriter.println(symbol + " ask = " + getValueInString(value, true));
			break;
		case OQuoteTick.QT_BIDSIZE:
			m_OutWriter.println(symbol + " bidSize = " + getValueInString(value, false));
			break;
		case OQuoteTick.QT_ASKSIZE:
			m_OutWriter.println(symbol + " askSize = " + getValueInString(value, false));
			break;
		}
	}

	private void printTime(int epochtime)
	{
		int yr = OTimeZone.getInstance("NEWYORK").getYear(epochtime);
		int m = OTimeZone.getInstance("NEWYORK").getMonth(epochtime);
		int day = OTimeZone.getInstance("NEWYORK").getDay(epochtime);
		int hh = OTimeZone.getInstance("NEWYORK").getHour(epochtime);
		int mi = OTimeZone.getInstance("NEWYORK").getMinute(epochtime);
		int ss = OTimeZone.getInstance("NEWYORK").getSecond(epochtime);

		// Fields are not zero-padded, so 09:05:03 prints as 9:5:3.
		System.out.println(m+"/"+day+"/"+yr+" "+hh+":"+mi+":"+ss);
		m_OutWriter.println(m+"/"+day+"/"+yr+" "+hh+":"+mi+":"+ss);
	}
	
	DecimalFormat df = new DecimalFormat("0.0000");
	/**
	 * Money values are in thousandths: 3000 prints as 3.0000, while a size of 3000 prints as
	 * 3000.0000.
	 */
	private String getValueInString(int value, boolean isMoney)
	{
		double dd = value;
		if (isMoney)
			dd /= 1000.;
		return df.format(dd);
	}
}
