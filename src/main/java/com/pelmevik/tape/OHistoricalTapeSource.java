package com.pelmevik.tape;

import com.pelmevik.common.OQuoteTick;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * This class allows synchronous reading of historical
 * quote values for a specific time segment.
 * 
 * Data is mapped in little endian order.
 * 
 */
public class OHistoricalTapeSource {
    /** max number of elements in the find pos by time chunk */
    public static final int FINDCHUNK = 1024;
    
    /** tape source file */
    File m_File;
    RandomAccessFile m_RandomAccessFile;
    
    /** little endian long mapping for the file  */
    MappedByteBuffer m_MappedByteBuffer;
    LongBuffer m_LongBuffer;
    int m_FileLength;
    
    /** the manager that queues the read requests and pulls out requests of non-busy sources */
    OHistoricalTapeSourceManager m_HistoricalTapeSourceManager;
    
    /** the last available quote epoch time */
    int m_LastTime;
    
    /** flag to determine whether this source is busy */
    boolean[] m_Busy;
    
    /** ctor */
    public OHistoricalTapeSource(OHistoricalTapeSourceManager manager) {
        m_HistoricalTapeSourceManager = manager;
        // The one-element array is a lock separate from this object, so getBusy does not block
        // while the synchronized doReadValues holds the source's monitor.
        m_Busy = new boolean[1];
    }

    /** read valid quote values inside given time segment into given array 
     * 
     * @param   begin_epoch_time        must be smaller than end_epoch_time.
     * @param   end_epoch_time          must be larger than begin_epoch_time.
     * @param   data                    values that are longer than begin_epoch_time and shorter than end_epoch_time are moved into that array till array is full.
     * */
    public int readValues(int begin_epoch_time, int end_epoch_time, long[] data, int databegin) {
        // quick sanity check
        if (begin_epoch_time > m_LastTime) {
            // No quote lies after the last available time, so no request is queued.
            return 0;
        }
        
        // queue the request and wait until a manager thread has processed it
        OHistoricalTapeSourceRequest request = new OHistoricalTapeSourceRequest(this, OHistoricalTapeSourceRequest.OP_READVALUES, begin_epoch_time, end_epoch_time, data, databegin);
        // The caller blocks here while a manager thread runs doReadValues.
        m_HistoricalTapeSourceManager.queueRequest(request);
        while (! request.isComplete()) {
            try {
                synchronized (request) {
                    // Polls every 10 ms; the notifyAll in setComplete wakes it sooner. An
                    // interrupt only restarts the wait.
                    request.wait(10);
                }
            } catch (InterruptedException ie) {
            }
        }
        
        // Valid only after completion, because the worker writes it before setComplete.
        return request.m_ResultCount;
    }
   
    /** actually open the file 
     * must be called from within queue manager to make sure the file is not 
     * get access to by two different threads simultaniously
     */
    public void open() {
        try {
            m_RandomAccessFile = new RandomAccessFile(m_File, "r");
            // The byte length is truncated to int, and the mapping below spans the whole file.
            m_FileLength = (int) m_RandomAccessFile.length();
            m_MappedByteBuffer = m_RandomAccessFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, m_FileLength);
            // The order must be set before asLongBuffer, since the view takes the byte order in
            // effect when it is created.
            m_MappedByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Positions in this view count longs, not bytes: long i starts at byte 8*i.
            m_LongBuffer = m_MappedByteBuffer.asLongBuffer();     
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** actually close the file 
     * must be called from within queue manager to make sure the file is not 
     * get access to by two different threads simultaniously
     */
    public void close() {
        try {
            m_RandomAccessFile.close();
            m_RandomAccessFile = null;
            // MappedByteBuffer has no unmap call. The mapping is released only once these
            // references are dropped and the buffer is collected, hence the gc request.
            m_MappedByteBuffer = null;
            m_LongBuffer = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
     /** read the quote values inside given time segment into given array 
     * 
     * @param   begin_epoch_time        must be smaller than end_epoch_time.
     * @param   end_epoch_time          must be larger than begin_epoch_time.
     * @param   data                    values that are longer than begin_epoch_time and shorter than end_epoch_time are moved into that array till array is full.
     */
    public synchronized int doReadValues(int begin_epoch_time, int end_epoch_time, long[] data, int databegin) {
        // While set, nextRequest skips further requests for this source.
        setBusy(true);
        try {
        
        // open the file if not already opened
        if (m_RandomAccessFile == null) {
            // Opened lazily by the first manager thread that reads from this source.
            open();
        }
        
        int startseek = 0;
        int beginpos = findPosByTime(begin_epoch_time, startseek);
        // The end search starts at beginpos because end_epoch_time is the later bound.
        int endpos = findPosByTime(end_epoch_time, beginpos);
        
        int count = endpos - beginpos;
        // Clamped to the free space in data. For example, 500 matches into a 300-long array with
        // databegin 100 copy only 200.
        if (count > (data.length - databegin)) {
            count = data.length - databegin;
        }
        // Moves the long view to beginpos so the bulk get starts at the first match.
        m_LongBuffer.position(beginpos);
        m_LongBuffer.get(data, databegin, count);
        
        return count;
        } finally {
            setBusy(false);
        }
    }
    /** return the first position in file were quote is at or after given time */
    private int findPosByTime(int time, int startseek) {
        long[] lchunk = null;
        int cursor = startseek;
        try {
            // Borrowed from OSharedLongs and handed back in finally, including when a read throws.
            lchunk = OSharedLongs.getInstance().getSharedLongs(FINDCHUNK);
            while (cursor < m_LongBuffer.limit()) {
                int lchunksize = m_LongBuffer.limit() - cursor;
                if (lchunksize > FINDCHUNK) {
                    lchunksize = FINDCHUNK;
                }
                m_LongBuffer.position(cursor);
                m_LongBuffer.get(lchunk, 0, lchunksize);
                
                for (int i=0 ; i<lchunksize; ++i) {
                    long quote = lchunk[i];
                    // Only ticks of type 1 are compared, and their value is taken as the epoch
                    // time.
                    int quotetype = OQuoteTick.getType(quote);
                    if (quotetype == OQuoteTick.QT_TIMESTAMP) {
                        int quotetime = OQuoteTick.getValue(quote);
                        if (quotetime >= time) {
                            return cursor + i;
                        }
                    }
                }
                // Advances by the number of longs fetched, so the next chunk continues where this
                // one ended.
                cursor += lchunksize;
            }
            
        } finally {
            OSharedLongs.getInstance().releaseSharedLongs(lchunk);
        }
        // Reached when no tick matches; returns the cursor where the scan stopped.
        return cursor;
    }

    //--------------------------------------------------------------------
    // Busy flag
    //--------------------------------------------------------------------
    public boolean getBusy() {
        // Reads under the m_Busy lock so the flag written by a worker thread is visible to
        // nextRequest.
        boolean busy = false;
        synchronized (m_Busy) {
            busy = m_Busy[0]; 
        }
        return busy;
    }
    
    public void setBusy(boolean busy_status) {
        synchronized (m_Busy) {
            m_Busy[0] = busy_status; 
        }
    }
}
