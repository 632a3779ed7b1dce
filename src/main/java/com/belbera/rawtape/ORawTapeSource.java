/*
 * Base for tick sources that run on their own thread and encode quote fields as 64-bit ticks for
 * an IRawTapeWriter. start stores the writer and launches this object's run on a thread. The
 * protected write methods scale each price by its multiplier, round it to an int, and pack the
 * field type, a 24-bit exchange-symbol code and the 32-bit value as the protocol block below lays
 * out. Every tick goes to whichever writer the latest start stored. m_Live changes only through
 * shutDown and is read through isLive.
 */
package com.belbera.rawtape;

import com.pelmevik.common.OQuoteTick;

public abstract class ORawTapeSource implements IRawTapeSource, Runnable {
	boolean m_Live=true;
	protected IRawTapeWriter m_RawTapeWriter;
	long zeroLong=0l;
	
	public final int TRACE_LOW=0;
	public final int TRACE_INFO=5;
	public final int TRACE_DEBUG=9;
	protected int m_TraceLevel=TRACE_LOW;
	
	protected Thread m_ThisThread;
    protected ThreadGroup m_ATThreadGroup;
    
    public void start(IRawTapeWriter writer){
    	m_RawTapeWriter = writer;
		// A new thread group is made on every start; a thread is created when none exists or the last one has ended.
		m_ATThreadGroup = new ThreadGroup("OActiveTick");
	    if (m_ThisThread==null || m_ThisThread.getState()==Thread.State.TERMINATED){
	    	m_ThisThread=new Thread(m_ATThreadGroup,this);
	    }
	    // Only a thread that has never run is started, so calling start while the thread is alive
	    // only replaces the writer.
	    if (m_ThisThread.getState()==Thread.State.NEW){
	    	m_ThisThread.start();
	    }
    }

	public boolean isLive() {
		return m_Live;
	}

	public void shutDown() {
		m_Live = false;
	}
	
	////////////////////////// define I/O tick compression protocol ///////////////////////////
	///  63~56    55~32    31  .... 0   /////
	///  <--8---> <---24--> <---32----> ///
	///  ------------------------------ ///
	///  [field] [exchangesymbol] <-v-> ///
	///  ------------------------------ ///
	///  field: 8bit field  ///
	///  exchangesymbol: 24bit code for ex+symbol ///
	///  32bit int value, either a size or a price scaled by price_multiplier ///
	///// end define I/O tick compression protocol ///////////////////////////
	
	protected void writeTime(int etime) {
		// Timestamp ticks carry no symbol: the exchange-symbol bits are 0 and the value is the
		// time unscaled.
		writeTick(OQuoteTick.QT_TIMESTAMP,0,etime);
	}
	//fieldtype 2
	protected void writeLast(double last,int exchangeSymbolBits, int price_multiplier) throws Exception {
		// Example: last 12.345 with multiplier 1000 gives Math.round(12345.0) = 12345.
		int lastInt = (int) Math.round(last*price_multiplier);
		writeTick(OQuoteTick.QT_LASTSALE,exchangeSymbolBits,lastInt);
	}
	//fieldtype 3
	protected void writeLastSize(int lastsize,int exchangeSymbolBits) throws Exception {
		// Sizes are written as given, without scaling.
		writeTick(OQuoteTick.QT_LASTVOLUME,exchangeSymbolBits,lastsize);
	}
	//fieldtype 4
	protected void writeBid(double bid,int exchangeSymbolBits, int price_multiplier) throws Exception {
		int bidInt = (int) Math.round(bid*price_multiplier);
		// Bid and ask prices use the same scaling as the last price.
		writeTick(OQuoteTick.QT_BID,exchangeSymbolBits,bidInt);
	}
	//fieldtype 6
	protected void writeBidSize(int bidsize,int exchangeSymbolBits) throws Exception {
		writeTick(OQuoteTick.QT_BIDSIZE,exchangeSymbolBits, bidsize);
	}
	//fieldtype 5
	protected void writeAsk(double ask,int exchangeSymbolBits, int price_multiplier) throws Exception {
		int askInt = (int) Math.round(ask*price_multiplier);
		writeTick(OQuoteTick.QT_ASK,exchangeSymbolBits,askInt);
	}
	//fieldtype 7
	protected void writeAskSize(int asksize,int exchangeSymbolBits) throws Exception {
		writeTick(OQuoteTick.QT_ASKSIZE,exchangeSymbolBits, asksize);
	}
	
	protected void write1MHigh(double high,int exchangeSymbolBits, int price_multiplier) {
		// One-minute bar prices are scaled and rounded like quote prices.
		int highInt = (int) Math.round(high*price_multiplier);
		writeTick(OQuoteTick.QT_1M_HIGH,exchangeSymbolBits,highInt);
	}
	protected void write1MLow(double low,int exchangeSymbolBits, int price_multiplier) {
		int lowInt = (int) Math.round(low*price_multiplier);
		writeTick(OQuoteTick.QT_1M_LOW,exchangeSymbolBits,lowInt);
	}
	protected void write1MOpen(double open,int exchangeSymbolBits, int price_multiplier) {
		int openInt = (int) Math.round(open*price_multiplier);
		writeTick(OQuoteTick.QT_1M_OPEN,exchangeSymbolBits,openInt);
	}
	protected void write1MClose(double close,int exchangeSymbolBits, int price_multiplier) {
		int closeInt = (int) Math.round(close*price_multiplier);
		writeTick(OQuoteTick.QT_1M_CLOSE,exchangeSymbolBits,closeInt);
	}
	//fieldtype 52
	protected void write1MVol(int vol,int exchangeSymbolBits) {
		// Volumes are written unscaled.
		writeTick(OQuoteTick.QT_1M_VOLUME,exchangeSymbolBits,vol);
	}
	
	protected void write1DHigh(double high,int exchangeSymbolBits, int price_multiplier) {
		// Daily bar prices follow the same scaling as the one-minute ones.
		int highInt = (int) Math.round(high*price_multiplier);
		writeTick(OQuoteTick.QT_1D_HIGH,exchangeSymbolBits,highInt);
	}
	protected void write1DLow(double low,int exchangeSymbolBits, int price_multiplier) {
		int lowInt = (int) Math.round(low*price_multiplier);
		writeTick(OQuoteTick.QT_1D_LOW,exchangeSymbolBits,lowInt);
	}
	protected void write1DOpen(double open,int exchangeSymbolBits, int price_multiplier) {
		int openInt = (int) Math.round(open*price_multiplier);
		writeTick(OQuoteTick.QT_1D_OPEN,exchangeSymbolBits,openInt);
	}
	protected void write1DClose(double close,int exchangeSymbolBits, int price_multiplier) {
		int closeInt = (int) Math.round(close*price_multiplier);
		writeTick(OQuoteTick.QT_1D_CLOSE,exchangeSymbolBits,closeInt);
	}
	//fieldtype 57
	protected void write1DVol(int vol,int exchangeSymbolBits) {
		writeTick(OQuoteTick.QT_1D_VOLUME,exchangeSymbolBits,vol);
	}
	
	protected void writeTick(int fieldType, int exchangeSymbolBits, int value) {
		// The cast to long must come before the shift, because an int shifted by 56 moves by only
		// 24 bits.
		long tick = zeroLong | ((long)fieldType)<<56;
		// exchangeSymbolBits is shifted without a mask, so callers must keep it within 24 bits or
		// its high bits land in the field byte.
		tick |= ((long) exchangeSymbolBits)<<32;
		// Masking keeps a negative value's sign bits out of the upper half: field 4, symbol
		// 0x000123 and value -1 give 0x04000123FFFFFFFF.
		tick |= value & 0xffffffffL;
		m_RawTapeWriter.writeTick(tick);
	}

	
}
