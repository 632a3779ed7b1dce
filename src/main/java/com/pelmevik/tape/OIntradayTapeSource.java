package com.pelmevik.tape;

import com.pelmevik.common.OQuoteTick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;

/**
 * This class allows synchronous reading and writing of quote
 * values for a specific time segment.
 */
public class OIntradayTapeSource {
    /** max number of elements in the find pos by time chunk */
    public static final int MAXCHUNK = 1024;
    
    /** tape source file */
    File m_File;
    
    /** the manager that queues the read requests and pulls out requests of non-busy sources */
    OIntradayTapeSourceManager m_IntradayTapeSourceManager;
    
    /** the last available quote epoch time */
    int m_LastTime;
    
    /** flag to determine wether this source is busy */
    boolean[] m_Busy;
    
    /** ctor */
    public OIntradayTapeSource(OIntradayTapeSourceManager manager) {
        m_IntradayTapeSourceManager = manager;
        // The one-element array is a lock separate from this object, so getBusy does not block
        // while a synchronized doReadValues or doWriteValues holds the source's monitor.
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
        OIntradayTapeSourceRequest request = new OIntradayTapeSourceRequest(this, OIntradayTapeSourceRequest.OP_READVALUES, begin_epoch_time, end_epoch_time, data, databegin);
        // The caller blocks here while a manager thread runs doReadValues.
        m_IntradayTapeSourceManager.queueRequest(request);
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
        
        return request.m_ResultCount;
    }
    
     /**
      * Blocks until a worker has run doWriteValues. Write errors are only printed there, so
      * returning does not mean the data was stored.
      */
     public void writeValues(long[] data, int databegin, int count) {
        OIntradayTapeSourceRequest request = new OIntradayTapeSourceRequest(this, OIntradayTapeSourceRequest.OP_WRITEVALUES, data, databegin, count);
        m_IntradayTapeSourceManager.queueRequest(request);
        while (! request.isComplete()) {
            try {
                synchronized (request) {
                    request.wait(10);
                }
            } catch (InterruptedException ie) {
            }
        }
     }

    //--------------------------------------------------------------------
    // Actually Write Values
    //--------------------------------------------------------------------
    synchronized void doWriteValues(long[] data, int databegin, int count) {
        byte[] bytes = null;
        try {
            setBusy(true);
            // Eight bytes per long; for example, a count of 100 needs an 800-byte buffer.
            int bsize = count * 8;
            bytes = OSharedBytes.getInstance().getSharedBytes(bsize);
            // The wrap is limited to bsize bytes, so the long view holds exactly count longs.
            ByteBuffer bbuf = ByteBuffer.wrap(bytes, 0, bsize);
            // Little endian is set before asLongBuffer, matching the order the read path decodes.
            bbuf.order(ByteOrder.LITTLE_ENDIAN);
            LongBuffer lbuf = bbuf.asLongBuffer();
            // Writes the longs into the bytes array through the view.
            lbuf.put(data, databegin, count);
            
            // Append mode puts new values after the existing ones, so the file grows in write
            // order.
            FileOutputStream fos = new FileOutputStream(m_File, true);
            fos.write(bytes, 0, bsize);
            fos.close();
            fos = null;
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            OSharedBytes.getInstance().releaseSharedBytes(bytes);
            // Cleared in finally so a failed write does not leave the source skipped forever by
            // nextRequest.
            setBusy(false);
        }        
    }
    
     /** read valid quote values inside given time segment into given array 
     * 
     * @param   begin_epoch_time        must be smaller than end_epoch_time.
     * @param   end_epoch_time          must be larger than begin_epoch_time.
     * @param   data                    values that are longer than begin_epoch_time and shorter than end_epoch_time are moved into that array till array is full.
     */
    synchronized int doReadValues(int begin_epoch_time, int end_epoch_time, long[] data, int databegin) {
        RandomAccessFile rafile = null;
        try {
            setBusy(true);
            // A fresh handle for each read, closed before returning, so no handle stays open
            // between requests.
            rafile = new RandomAccessFile(m_File, "r");
            
            int startseek = 0;
            int beginpos = findPosByTime(rafile, begin_epoch_time, startseek);
            // The end search starts at beginpos because end_epoch_time is the later bound.
            int endpos = findPosByTime(rafile, end_epoch_time, beginpos);
            
            int count = endpos - beginpos;
            // Clamped to the free space in data. For example, 500 matches into a 300-long array
            // with databegin 100 copy only 200.
            if (count > (data.length - databegin)) {
                count = data.length - databegin;
            }
            rafile.seek((long) beginpos * 8);
            readLongs(rafile, data, databegin, count);
            rafile.close();
            // Set to null so the finally block does not close the handle a second time.
            rafile = null;
            
            return count;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // An I/O failure is reported as zero values read.
            return 0;
        } finally {
            try {
                if (rafile != null) rafile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared in finally so an exception does not leave the source marked busy.
            setBusy(false);
        }
    }
    /** return the first position in file were quote is at or after given time */
    private int findPosByTime(RandomAccessFile rafile, int time, int startseek) {
        long[] lchunk = null;
        int cursor = startseek;
        try {
            int fileend = (int) (rafile.length() / 8);
            rafile.seek((long) cursor * 8);

            // Borrowed from OSharedLongs and handed back in finally, including on an I/O error.
            lchunk = OSharedLongs.getInstance().getSharedLongs(MAXCHUNK);
            while (cursor < fileend) {
                int lchunksize = fileend - cursor;
                if (lchunksize > MAXCHUNK) {
                    lchunksize = MAXCHUNK;
                }
                // readLongs advances the file pointer, so successive chunks follow on from each
                // other.
                readLongs(rafile, lchunk, 0, lchunksize);
                
                for (int i=0 ; i<lchunksize; ++i) {
                    long quote = lchunk[i];
                    int quotetype = OQuoteTick.getType(quote);
                    // Only ticks of type 1 are compared, and their value is taken as the epoch
                    // time.
                    if (quotetype == OQuoteTick.QT_TIMESTAMP) {
                        int quotetime = OQuoteTick.getValue(quote);
                        if (quotetime >= time) {
                            return cursor + i;
                        }
                    }
                }
                cursor += lchunksize;
            }
            
        } catch (IOException ioe) {			
        } finally {
            OSharedLongs.getInstance().releaseSharedLongs(lchunk);
        }
        // Reached after a full scan without a match or after an IOException; returns the cursor
        // where scanning stopped.
        return cursor;
    }

    /** read a chunk of long at a time from the file into given array */
    private void readLongs(RandomAccessFile rafile, long[] data, int begin, int count) {
        byte[] bchunk = null;
        try {
            bchunk = OSharedBytes.getInstance().getSharedBytes(MAXCHUNK * 8);
            ByteBuffer bbuf = ByteBuffer.wrap(bchunk);
            // The order is set before asLongBuffer so the view decodes little endian, matching
            // doWriteValues.
            bbuf.order(ByteOrder.LITTLE_ENDIAN);
            LongBuffer lbuf = bbuf.asLongBuffer();
            int lread = 0;
            while (lread < count) {
                int lchunksize = count - lread;
                if (lchunksize > MAXCHUNK) {
                    lchunksize = MAXCHUNK;
                }
                int bchunksize = lchunksize * 8;
                // read may return fewer bytes than requested. lchunkread counts only whole longs;
                // for example, 20 bytes give 2.
                int bchunkread = rafile.read(bchunk, 0, bchunksize);
                if (bchunkread < 0) {
                    break;
                }
                int lchunkread = bchunkread / 8;
                lbuf.get(data, (begin + lread), lchunkread);
                // The next chunk is read into the start of bchunk again, so the view must restart
                // at index 0.
                lbuf.rewind();
                lread += lchunkread;
            }
            
        } catch (IOException ioe) {	
            ioe.printStackTrace();
        } finally {
            OSharedBytes.getInstance().releaseSharedBytes(bchunk);
        }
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
