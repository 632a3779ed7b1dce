/*
 * Keeps the recent quote history for one tradable in memory and periodically hands new quotes to
 * an intraday source for writing. Each quote passed to receiveQuote goes into both a write buffer
 * and a read cache. Once the buffer holds more than c_MinCache quotes, a flag is raised; the
 * manager's background thread polls it and calls flush. flush moves the buffer to a queue, passes
 * the queue to writeValues and trims the cache. readValues answers from the cache when possible
 * and otherwise falls back to the intraday source.
 */
package com.pelmevik.tape;

import com.pelmevik.common.OQuoteTick;

import java.io.File;

public class OLiveTapeSource
{
	/**
	 * Growth step, in longs, for the buffer and cache arrays, and the starting length of all three
	 * arrays.
	 */
	public static final int INC = 16;
	
	OLiveTapeSourceManager m_LiveTapeSourceManager;
	/**
	 * 0x4000 is 16384 quotes; it is both the buffered count that raises the flush flag and the
	 * block dropped from the front of the cache on compaction.
	 */
	int c_MinCache = 0x4000;
	int c_Threshold = c_MinCache * 2;
	long[] m_BufferedQuotes;
	int m_BufferedQuoteCount;
	long[] m_QueuedQuotes;
	int m_QueuedQuoteCount;
	long[] m_CachedQuotes;
	int m_CachedQuoteCount;
	byte[] m_WriteByteBuffer;
	File m_WriteFile;
	OIntradayTapeSource m_IntradayTapeSource;
	/**
	 * A one-element array used as its own lock, so getFlush and setFlush do not wait on the
	 * object's monitor, which flush holds for the whole write.
	 */
	boolean[] m_Flush;
	
	public OLiveTapeSource(OLiveTapeSourceManager manager)
	{
		m_LiveTapeSourceManager = manager;
		// The manager keeps only a weak reference, so this registration does not keep the source
		// alive.
		m_LiveTapeSourceManager.addLiveTapeSource(this);
		m_Flush = new boolean[1];
		m_BufferedQuotes = new long[INC];
		m_QueuedQuotes = new long[INC];
		m_CachedQuotes = new long[INC];
	}
	
	public synchronized void receiveQuote(long quote)
	{
		// Grows by INC only when full: with 16 stored, the 17th quote grows the array to 32.
		if((m_BufferedQuoteCount+1) > m_BufferedQuotes.length)
			resizeBuffer(m_BufferedQuoteCount+INC);
		
		m_BufferedQuotes[m_BufferedQuoteCount] = quote;
		m_BufferedQuoteCount++;
		
		if((m_CachedQuoteCount+1) > m_CachedQuotes.length)
			resizeCache(m_CachedQuoteCount+INC);
		
		m_CachedQuotes[m_CachedQuoteCount] = quote;
		m_CachedQuoteCount++;
		
		// True from the 16385th buffered quote on; it stays set until flush clears it.
		if(m_BufferedQuoteCount > c_MinCache)
			setFlush(true);
	}
	
	private void resizeBuffer(int size)
	{
		long[] new_BufferedQuotes = new long[size];
		System.arraycopy(m_BufferedQuotes, 0, new_BufferedQuotes, 0, m_BufferedQuoteCount);
		m_BufferedQuotes = new_BufferedQuotes;
	}
	
	private void resizeCache(int size)
	{
		long[] new_CachedQuotes = new long[size];
		System.arraycopy(m_CachedQuotes, 0, new_CachedQuotes, 0, m_CachedQuoteCount);
		m_CachedQuotes = new_CachedQuotes;
	}
	
	public synchronized void flush()
	{
		// The queue count is zeroed before compactCache, so compaction subtracts 0 from the cached
		// count.
		copyBufferedQuotesToQueue();
		saveQueuedValues();
		m_QueuedQuoteCount = 0;
		compactCache();
		
		setFlush(false);
	}
	
	private void copyBufferedQuotesToQueue()
	{
		// Matching the buffer's capacity guarantees the copy of m_BufferedQuoteCount longs fits.
		if(m_QueuedQuotes.length < m_BufferedQuotes.length)
			m_QueuedQuotes = new long[m_BufferedQuotes.length];
		
		System.arraycopy(m_BufferedQuotes, 0, m_QueuedQuotes, 0, m_BufferedQuoteCount);
		m_QueuedQuoteCount = m_BufferedQuoteCount;
		m_BufferedQuoteCount = 0;
	}
	
	private void saveQueuedValues()
	{
		m_IntradayTapeSource.writeValues(m_QueuedQuotes, 0, m_QueuedQuoteCount);
	}
	
	private void compactCache()
	{
		// Example: with 40000 cached quotes (at least 32768), the oldest 16384 are dropped,
		// leaving 23616. Below 32768 nothing is dropped, so at least 16384 quotes always remain
		// readable.
		if(m_CachedQuoteCount < c_Threshold)
			return;
		
		int max_to_comapct = m_CachedQuoteCount - m_QueuedQuoteCount;
		if(max_to_comapct < c_MinCache)
			return;
		
		// Overlapping source and target ranges are fine, since System.arraycopy behaves as if it
		// copied through a temporary array.
		System.arraycopy(m_CachedQuotes, c_MinCache, m_CachedQuotes, 0, m_CachedQuoteCount-c_MinCache);
		m_CachedQuoteCount = m_CachedQuoteCount-c_MinCache;
	}
	
	public int readValues(int begin_epoch_time, int end_epoch_time, long[] data, int databegin)
	{
		// Zero means the cache has no timestamp tick at or before the start time; only then is the
		// intraday source read.
		int cached_values = readValuesFromCache(begin_epoch_time, end_epoch_time, data, databegin);
		if(cached_values > 0) return cached_values;
		
		return m_IntradayTapeSource.readValues(begin_epoch_time, end_epoch_time, data, databegin);		
	}
	
	private synchronized int readValuesFromCache(int begin_epoch_time, int end_epoch_time, long[] data, int databegin)
	{
		int begin_pos = m_CachedQuoteCount;
		int end_pos = m_CachedQuoteCount;
		
		// Scans backwards, stopping at the newest timestamp at or before begin_epoch_time. end_pos
		// keeps the earliest timestamp at or after end_epoch_time seen so far, or the cache end if
		// there is none. Example: timestamps 100, 200 and 300 at indices 0, 5 and 9, with a count
		// of 12; begin 150 and end 250 give end_pos 9 and begin_pos 0, copying indices 0 to 8.
		for(int i=m_CachedQuoteCount-1; i>=0; i--)
		{
			int quotetype = OQuoteTick.getType(m_CachedQuotes[i]);
			
			// type 1 ticks carry a timestamp
			if(quotetype == OQuoteTick.QT_TIMESTAMP)
			{
				int quotetime = OQuoteTick.getValue(m_CachedQuotes[i]);
				
				if(quotetime >= end_epoch_time)
					end_pos = i;
				
				if(quotetime <= begin_epoch_time)
				{
					begin_pos = i;
					break;
				}
			}
		}
		
		if(begin_pos == m_CachedQuoteCount)
			return 0;
		
		int range = end_pos-begin_pos;
		
		//make sure there's enough space in array
		if( range > ( data.length-databegin ) )
			range = data.length-databegin;
		
		System.arraycopy(m_CachedQuotes, begin_pos, data, databegin, range);
		
		return range;
	}
	
	public boolean getFlush()
	{
		boolean flush = false;
		synchronized(m_Flush)
		{
			flush = m_Flush[0];
		}
		return flush;
	}
	
	public void setFlush(boolean flush)
	{
		synchronized(m_Flush)
		{
			m_Flush[0] = flush;
		}
	}
}
