/*
 * Provides a tick tape read from a local cache file of 8-byte ticks. subscribeQuotes reads host,
 * cache and temp settings, and only when the cache file is missing downloads one file per tradable
 * through OSolleRenClient, merges them into the cache path and deletes the downloads. openFile
 * must be called next to memory-map the cache as little-endian longs. nextTick then reads ticks in
 * order, rewind returns to the first, and availableTickCount reports the count taken at open.
 */
package com.alvodor.solleren;

import com.alvodor.common.ISolleRen;
import com.alvodor.common.OTradable;
import com.alvodor.common.OTradableCatalog;
import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class OSolleRen implements ISolleRen
{
	String m_HostURL;
	String m_CachePath;
	String m_TempFolder;

    long m_ReadPos;
    int m_AvailableTickCount;
    RandomAccessFile m_RAFile;
    MappedByteBuffer m_MemoryMappedBuffer;
    LongBuffer m_LongBuffer;

    @Override
    public void finalize()
    {
    	// close the file
    	try {
			closeFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	@Override
	public void subscribeQuotes(
			int[] tradableids,
			String quoteml_query,
			XMLCursor broker_config
		) throws Exception
	{
		// construct tradables array
		OTradable[] tradables = new OTradable[tradableids.length];
		for (int i=0; i<tradables.length; i++)
		{
			// map tradable id to tradatble instance using catalog
			tradables[i] = OTradableCatalog.getInstance().getTradable(tradableids[i]);
		}

		// get settings from broker configuration
		m_HostURL = broker_config.getAttributeStringValue("HostURL");
		m_CachePath = broker_config.getAttributeStringValue("CachePath");
		m_TempFolder = broker_config.getAttributeStringValue("TempFolder");

		// An existing cache file is reused as it is, so it must be deleted to fetch data again.
		File tapepath_file = new File(m_CachePath);

		// check local cache path for existing cache file
		if (!tapepath_file.exists())
		{
			// if cache cannot be found request data from the quote tape host
			String[] filepaths = OSolleRenClient.getInstance().query(
					m_HostURL,
					tradables,
					quoteml_query,
					m_TempFolder
			);

			// concatenate all temp files
			OSolleRenUtil.mergeFiles(filepaths, m_CachePath, tradableids);

			// delete temp files from download
			OSolleRenClient.getInstance().deleteFiles(filepaths);

		}
	}

	@Override
	public String getCachePath()
	{

		return m_CachePath;
	}

	@Override
	public void openFile() throws Exception
	{
		//	open tick feed stream
		File f = new File(m_CachePath);
		// File length divided by 8, so an 800-byte file gives 100 ticks and a trailing partial
		// record is not counted.
		m_AvailableTickCount = (int)(f.length() / 8);
		m_RAFile = new RandomAccessFile(f, "r");

		FileChannel ioChannel = m_RAFile.getChannel();
        		m_MemoryMappedBuffer = ioChannel
        				.map(
        					FileChannel.MapMode.READ_ONLY,
        					0,
        					ioChannel.size())
        						.load();
        // The order must be set before asLongBuffer, because the view keeps the order in effect
        // when it is created.
        m_MemoryMappedBuffer.order(ByteOrder.LITTLE_ENDIAN);
        m_LongBuffer = m_MemoryMappedBuffer.asLongBuffer();
	}

	@Override
	public void closeFile() throws Exception
	{
		if (m_RAFile != null)
		{
			m_RAFile.close();
			// Clearing the field makes a second close, such as from finalize after an explicit
			// close, do nothing.
			m_RAFile = null;
		}
	}

	@Override
	public int availableTickCount()
	{
		return m_AvailableTickCount;
	}

	@Override
	public long nextTick()
	{
        // Advances one long per call; reading past the end throws BufferUnderflowException.
        return m_LongBuffer.get();
	}

	@Override
	public void rewind()
	{
		m_LongBuffer.rewind();
	}
}
