package com.belbera.rawtape;

import com.welrovex.client.OTypeCoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * ORawTapeStreamer streams the data between a client session and the ORawTapeWriter.
 * It acts as a wrapper between an instance of ORawTapeWriter and a pair of I/O streams.
 * It receives the onTick events of the ORawTapeWriter and relays the ticks to the 
 * output stream until the session is terminated. 
 */

public class ORawTapeStreamer implements Runnable {
	/**
	 * Same 1 MiB block size as the writer's block files and ORawTapeReader.
	 */
	public final static int MAXAVAIL=1048576;
	DataInputStream m_InputStream;
	DataOutputStream m_OutputStream;
	ORawTapeWriter m_RawTapeWriter;
	IRawTapeFilter m_RawTapeFilter;
	long m_ReadPos;
	long m_LastWritePos=-1;
	boolean m_Live=true;
	byte[] m_AvailableBuffer=new byte[MAXAVAIL];
	byte[] m_FilteredBuffer = new byte[MAXAVAIL];
	Hashtable m_CachedBlocks = new Hashtable();
	byte[] m_LastBlock;

    public ORawTapeStreamer(ORawTapeWriter writer, DataInputStream in, DataOutputStream out, long beginread, IRawTapeFilter filter)  {
    	m_RawTapeWriter = writer;
    	m_InputStream = in;
    	m_OutputStream=out;
    	m_ReadPos = beginread;
		// -1 starts at the writer's current position, so only ticks written from now on are sent.
		if(m_ReadPos == -1) m_ReadPos = writer.getWritePos();
    	m_RawTapeFilter = filter;
    }
    
	/**
	 * writepos is the byte offset of this 8-byte tick. A tick at offset 0 of a block starts a new
	 * cached block; later ticks in that block go into m_LastBlock. A streamer that starts within a
	 * block caches a copy of the writer's block in progress, which holds the ticks written before.
	 */
	public synchronized void onTick(long writepos, long tick){
    	if(!m_Live) return;
    	long write_blockid = writepos/MAXAVAIL;
    	int write_begin = (int)(writepos%MAXAVAIL);
    	if(write_begin==0 || m_LastBlock==null){
    		m_LastBlock = write_begin==0 ? new byte[MAXAVAIL] : m_RawTapeWriter.m_CurrentBlock.clone();
    		m_CachedBlocks.put(new Long(write_blockid), m_LastBlock);
    	}
    	OTypeCoder.toBytes(tick, m_LastBlock, write_begin);
    	setLastWritePos(writepos);
    	notifyAll();
	}
	
	synchronized boolean isLive() {
		return m_Live;
	}
	
	synchronized void setLastWritePos(long writepos) {
		m_LastWritePos = writepos;
	}

	synchronized long getLastWritePos() {
		return m_LastWritePos;
	}
	
	synchronized long getAvailable() {
		return m_LastWritePos - m_ReadPos;
	}
    
    int readAvailable() {
    	// Adding 8 makes the end exclusive: if the last tick was written at byte 16, bytes up to
    	// 24 are readable.
    	long writepos = getLastWritePos()+8;
    	// Nothing is cached before the first tick arrives.
    	if (writepos<=m_ReadPos || m_LastBlock==null) return 0;
    	long write_blockid = writepos/MAXAVAIL;
		long read_blockid = m_ReadPos/MAXAVAIL;
    	// Within one block, copy up to the write end. Across blocks, send the rest of the read
    	// block and let the next call continue in the following block.
    	if (read_blockid==write_blockid){//no jump
           	byte[] block = (byte[])m_CachedBlocks.get(new Long(read_blockid));
           	int beginread = (int)(m_ReadPos%MAXAVAIL);
           	// Example: readpos 1,048,600 and write end 1,049,000 give beginread 24 and available
           	// 400.
           	int available = (int)(writepos%MAXAVAIL)-beginread;
           	System.arraycopy(block, beginread, m_AvailableBuffer, 0, available);
           	return available;
        }else{
           	// Removing a block once read past keeps only blocks not yet streamed in memory.
           	byte[] block = (byte[])m_CachedBlocks.remove(new Long(read_blockid));
    		// A block not in the cache, such as one written before this streamer existed, is
    		// loaded from the writer's block file.
    		if(block==null){//not cached, load from local file
    			try {
    				block = new byte[MAXAVAIL];
					FileInputStream fis = new FileInputStream(m_RawTapeWriter.m_Path+"B"+read_blockid+".qot");
					int read = 0;
					while (read<MAXAVAIL){
						int left = MAXAVAIL-read;
						int chunk = fis.read(block,read,left);
						if (chunk<0){
							fis.close();
							throw new IOException("Block file shorter than a block");
						}
						if (chunk>0){
							read+=chunk;
						}
					}
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
					// The block cannot be delivered: the streamer ends instead of sending empty data.
					synchronized (this) {
						m_Live = false;
					}
					return 0;
				}
    		}
           	int beginread = (int)(m_ReadPos%MAXAVAIL);
           	int available = MAXAVAIL-beginread;
           	System.arraycopy(block, beginread, m_AvailableBuffer, 0, available);
           	return available;
        }
    }
    
	public void run() {
		// The streamer ends with its writer: no tick follows.
		while(isLive() && m_RawTapeWriter.isLive()){
			 try {
				// A pending UTF string from the client replaces the filter before the next batch
				// is sent.
				if (m_InputStream.available()>0){
					String filter = m_InputStream.readUTF();
					if(m_RawTapeFilter!=null){
						m_RawTapeFilter.setFilter(filter);
					}
				 }
			} catch (IOException e) {
				e.printStackTrace();
			}
        	int available = readAvailable();
        	if (available>0){
        		try {
        			if (m_RawTapeFilter==null){
        				m_OutputStream.write(m_AvailableBuffer, 0, available);
        			}else{
						int filtered_size = m_RawTapeFilter.filterTicks(m_AvailableBuffer, available, m_FilteredBuffer);
						if(filtered_size>m_FilteredBuffer.length){
							m_FilteredBuffer = new byte[filtered_size];
							filtered_size= m_RawTapeFilter.filterTicks(m_AvailableBuffer, available, m_FilteredBuffer);
						}
						m_OutputStream.write(m_FilteredBuffer, 0, filtered_size);
        			}
					// The session's stream is buffered: ticks go out as they are written.
					m_OutputStream.flush();
				} catch (IOException e) {
					// The client is gone: the streamer ends, and so does its session.
					synchronized (this) {
						m_Live = false;
					}
				}
				// Advances by the unfiltered count, so the read position follows the tape and not
				// the filtered output.
				m_ReadPos += available;
        	}else{
        		// Waits up to 10 ms, or less when onTick notifies.
        		idle(10);
        	}
		}
	}
	
	protected void idle(long time){
		try {
			synchronized (this) {
				wait(time);
			}
		} catch (InterruptedException ignore) {
		}
	}
	
}
