package com.belbera.rawtape;

import com.pelmevik.common.OQuoteTick;
import com.welrovex.client.OTypeCoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a stream of long ticks to disk in blocks of BLOCKSIZE bytes.<br>
 * 
 * A full block is saved as B&lt;blockid&gt;.qot, the block in progress is saved
 * as I&lt;blockid&gt;.qot on shutdown.<br>
 */
public class ORawTapeWriter
implements Runnable, IRawTapeWriter
{
	/**
	 * 1048576 bytes, which is 131072 ticks per block file.
	 */
	public final static int BLOCKSIZE = 1048576;
	
	/**
	 * One writer per path, at most 16 paths. getInstance returns null once every slot holds
	 * another path.
	 */
	static ORawTapeWriter []g_RawTapes = new ORawTapeWriter[16];
	public static ORawTapeWriter getInstance(String path)
	{
		for (int i = 0; i < g_RawTapes.length; i++)
		{
			if (g_RawTapes[i] == null)
			{
				g_RawTapes[i] = new ORawTapeWriter(path);
				
				return g_RawTapes[i];
			}
			else if (g_RawTapes[i].m_Path.equals(path))
			{
				// a writer shut down by a stopped runtime is made again, resuming from its files
				if (!g_RawTapes[i].isLive())
					g_RawTapes[i] = new ORawTapeWriter(path);
				return g_RawTapes[i];
			}
		}
		
		return null;
	}
	
	String m_Path;
	long m_WritePos;
	boolean m_Live = true;

	byte []m_CurrentBlock;
	byte []m_LastBlock;
	byte []m_NextBlock;
	long m_LastBlockBeginPos;
	
	ORawTapeStreamer []m_Streamers = new ORawTapeStreamer[8];
	int m_StreamerCount = 0;
	
	long m_CurrentTime;
	long m_ZeroLong = 0;
	
	/**
	 * Resumes the write position from the block files already in the path.
	 * 
	 * @param path directory holding the block files
	 */
	ORawTapeWriter(String path)
	{
		m_Path = path;
		
		File dir = new File(m_Path);
		dir.mkdirs();
		File []files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			String filename = files[i].getName();
			if (filename.startsWith("B"))
			{
				long filelen = files[i].length();
				if (filelen < BLOCKSIZE)
				{
					files[i].delete();
					continue;
				}
				
				// B1100.qot
				long blockid = Long.parseLong(filename.substring(1, filename.length()-4));
				long endpos = (blockid+1) * BLOCKSIZE; 
				if (endpos > m_WritePos)
					m_WritePos = endpos;
			}
		}
		
		for (int i = 0; i < files.length; i++)
		{
			String filename = files[i].getName();
			if (filename.startsWith("I"))
			{
				long blockid = Long.parseLong(filename.substring(1, filename.length()-4));
				long filelen = files[i].length();
				
				long beginpos = blockid * BLOCKSIZE; 
				if (beginpos > m_WritePos)
				{
					files[i].delete();
					continue;
				}

				long endpos = (blockid * BLOCKSIZE) + filelen; 
				if (endpos > m_WritePos)
				{
					// I1100.qot
					m_WritePos = endpos;
					
					// Load the in progress block, so that we can start queuing there
					try
					{
						m_CurrentBlock = new byte[BLOCKSIZE];
						FileInputStream fis = new FileInputStream(files[i]);
						int read = 0; 
						while (read < filelen)
						{
							int chunk = fis.read(m_CurrentBlock, read, (int)(filelen - read));
							if (chunk > 0)
								read += chunk;
						}
						fis.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
					break;
				}
			}
		}
		
		Thread t = new Thread(this);
		t.start();
	}
	
	public String getPath()
	{
		return m_Path;
	}
	
	public ORawTapeStreamer getStreamer(int clientid, DataInputStream input_stream, DataOutputStream output_stream, long readpos, String filter_class)
	{
		IRawTapeFilter filter = null;
		
		// clientid must be below 8, and a reused id replaces its streamer.
		if (clientid >= m_StreamerCount)
			m_StreamerCount = clientid + 1;
		
		// An empty filter class means no filter, and a class that fails to load also leaves it
		// null.
		if (!filter_class.equals(""))
		{
			try
			{
				Class<? extends IRawTapeFilter> c = Class.forName(filter_class, false, ORawTapeWriter.class.getClassLoader()).asSubclass(IRawTapeFilter.class);
				filter = c.newInstance();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		ORawTapeStreamer streamer = new ORawTapeStreamer(this, input_stream, output_stream, readpos, filter);
		m_Streamers[clientid] = streamer;
		return streamer;
	}
	
	public void writeTick(long tick)
	{
		// See if we are writing exactly at the beginning, which needs to insert a time tick.
		int relative_writepos = (int) (getWritePos() % BLOCKSIZE);
		int tickType = (int)(tick >> 56);
		if (tickType == OQuoteTick.QT_TIMESTAMP)
			m_CurrentTime = tick; 

		// At each block start, the latest timestamp is repeated as the block's first tick, so
		// every block file begins with a time.
		if (relative_writepos == 0)
		{
			saveCurrentBlock();
			
			if (m_CurrentTime != 0)
			{
				OTypeCoder.toBytes(m_CurrentTime, m_CurrentBlock, relative_writepos);

				for (int i = 0; i < m_StreamerCount; i++)
				{
					if (m_Streamers[i] != null)
					{
						// Streamers get the position of the tick before it is advanced.
						m_Streamers[i].onTick(m_WritePos, m_CurrentTime);
					}
				}

				incWritePos();
				relative_writepos = (int) (getWritePos() % BLOCKSIZE);
			}
		}

		// Write the tick of this time
		OTypeCoder.toBytes(tick, m_CurrentBlock, relative_writepos);

		for (int i = 0; i < m_StreamerCount; i++)
		{
			if (m_Streamers[i] != null)
			{
				m_Streamers[i].onTick(m_WritePos, tick);
			}
		}
		
		incWritePos();
	}

	public synchronized long getWritePos()
	{
		return m_WritePos;
	}
	
	private synchronized void incWritePos()
	{
		m_WritePos += 8;
	}

	/**
	 * Blocks until run() has saved the previous block. idle() waits on this monitor, releasing it
	 * so run() can clear m_LastBlock.
	 */
	protected synchronized void saveCurrentBlock()
	{
		while (m_LastBlock != null)	idle(10);

		m_LastBlock = m_CurrentBlock;
		// Called with m_WritePos at a block boundary, so this is the start of the block just
		// filled; for example, 2097152 gives 1048576, block 1.
		m_LastBlockBeginPos = m_WritePos -BLOCKSIZE;
		
		if (m_NextBlock != null)
		{
			// The array run() just wrote is reused, so steady state needs only two blocks.
			m_CurrentBlock = m_NextBlock;
			m_NextBlock = null;
		}
		else
		{
			m_CurrentBlock = new byte[BLOCKSIZE];
		}
	}
	
	protected void idle(long time)
	{
		try
		{
			synchronized (this)
			{
				wait(time);
			}
		}
		catch (InterruptedException e) {}
	}

	public synchronized boolean isLive()
	{
		return m_Live;
	}
	
	public synchronized void shutDown()
	{
		while (m_LastBlock != null)	idle(10);

		// Save the current block
		if (m_WritePos % BLOCKSIZE != 0)
		{
			try
			{
				// For example, position 1048576 + 800 writes I1.qot with 800 bytes, which the
				// constructor reloads.
				int blockid = (int)(m_WritePos / BLOCKSIZE);
				int blocksize = (int)(m_WritePos % BLOCKSIZE);
				FileOutputStream fos = new FileOutputStream(m_Path + "I" + blockid + ".qot");
				fos.write(m_CurrentBlock, 0, blocksize);
				fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		m_Live = false;
	}
	
	public void run()
	{
		while (isLive())
		{
			byte []last_block = null;
			synchronized (this)
			{
				last_block = m_LastBlock;
			}
			
			// A block is ready to be transfered to hard drive
			if (last_block != null)
			{
				try
				{
					// Always write out a new B file, and delete the earlier I file
					long blockid = m_LastBlockBeginPos / BLOCKSIZE;
					File ipath = new File(m_Path + "I" + blockid + ".qot");
					if (ipath.exists())
						ipath.delete();
					
					FileOutputStream fos = new FileOutputStream(m_Path + "B" + blockid + ".qot");
					fos.write(last_block);
					fos.close();
					
					synchronized (this)
					{
						m_NextBlock = last_block;
						m_LastBlock = null;
					}
				}
				catch (IOException e)
				{
					// m_LastBlock stays set, so the next pass retries this block and
					// saveCurrentBlock keeps waiting.
					e.printStackTrace();
				}
			}
			else
			{
				idle(10);
			}
		}
	}
}
