package com.alvodor.solleren;

import com.alvodor.common.OQuoteTick;
import com.welrovex.client.OTypeCoder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes ticks as 8-byte records, the unit that OSolleRen counts and reads.
 */
public class OSolleRenOutputStream
{
    String m_FilePath;
    /**
     * Reused for every write, so one stream must not be written from two threads.
     */
    byte[] m_Buf = new byte[8];
    FileOutputStream m_FOS;
    BufferedOutputStream m_Output;

	OSolleRenOutputStream(String filepath) throws IOException
	{
		m_FilePath = filepath;

		// set up buffered output to the tape file
		m_FOS = new FileOutputStream(m_FilePath);
		m_Output = new BufferedOutputStream(m_FOS);
	}

	public void close() throws IOException
	{
		// Closing flushes the buffered ticks; without it the tail of the tape is lost.
		m_Output.close();
		m_FOS.close();
	}

	public void writeTick(long tick) throws IOException
	{
		OTypeCoder.toBytes(tick, m_Buf, 0);
		m_Output.write(m_Buf);
	}

	public void writeTick(int ticktype, int tradableid, int value) throws IOException
	{
		long tick = OQuoteTick.makeTick(ticktype, tradableid, value);
		OTypeCoder.toBytes(tick, m_Buf, 0);
		m_Output.write(m_Buf);
	}


}
