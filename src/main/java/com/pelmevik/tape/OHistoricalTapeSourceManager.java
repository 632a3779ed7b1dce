package com.pelmevik.tape;

import java.util.LinkedList;

/**
 * This class allows asynchronous read values request to be posted 
 * to multiple threads simultaniously.
 */
public class OHistoricalTapeSourceManager implements Runnable {
    /** true unitl shutDown() has been called */
    boolean m_Live;
    
    /** pending requests */
    LinkedList<OHistoricalTapeSourceRequest> m_Requests;
    
    /** number of threads oprating on the tape source requests queue */
    int m_ThreadCount;
    
    /** ctor */
    public OHistoricalTapeSourceManager() {
        this.m_Live = true;
        m_Requests = new LinkedList<OHistoricalTapeSourceRequest>();
        // One worker by default. setThreadCount must run before init to change it.
        m_ThreadCount = 1;
    }

    /** return the number of threads that are used for the manager */
    public int getThreadCount() {
        return m_ThreadCount;
    }
    
    /** set the number of threads to be started by init() */
    public void setThreadCount(int count) {
        this.m_ThreadCount = count;
    }
    
    /** queue the given readvalues request */
    public synchronized void queueRequest(OHistoricalTapeSourceRequest request) {
        m_Requests.add(request);
        // Wakes idle workers at once instead of leaving them to their 100 ms timeout.
        this.notifyAll();
    }
    
    /** return the next request whose source is not busy or null */
    public synchronized OHistoricalTapeSourceRequest nextRequest() {
        int n = m_Requests.size();
        for (int i=0 ; i<n; ++i) {
            OHistoricalTapeSourceRequest request = m_Requests.get(i);
            // Requests for a busy source stay queued, and later requests for other sources can
            // overtake them.
            if (! request.m_HistoricalTapeSource.getBusy()) {
                return m_Requests.remove(i);
            }
        }
        
        return null;
    }
    
    /** startup the threadcount threads */
    public void init() {
        // Each call starts m_ThreadCount more threads, and all of them share this queue.
        for (int i=0 ; i<this.m_ThreadCount ; ++i) {
            Thread t = new Thread(this);
            t.start();
        }
    }
    
    /** return whether the manager is still live */
    public synchronized boolean isLive() {
        return m_Live;
    }
    
    /** shut down the queue manager */
    public synchronized void shutDown() {
        // Workers see this at their next loop check, up to about 100 ms later when idle. Requests
        // still queued are not processed.
        this.m_Live = false;
    }
    
    /** process queued requests until shut down */
    @Override
    public void run() {
        while (isLive()) {
            OHistoricalTapeSourceRequest request = nextRequest();
            if (request != null) {
                switch (request.m_Op) {
                    case OHistoricalTapeSourceRequest.OP_READVALUES:
                        request.m_ResultCount = request.m_HistoricalTapeSource.doReadValues(request.m_BeginEpochTime, request.m_EndEpochTime, request.m_Data, request.m_DataBegin);
                        break;
                    default:
                        break;
                }
                // Set even for unknown ops, which leave m_ResultCount at 0, so the caller waiting
                // in readValues always returns.
                request.setComplete(true);
                
            } else {
                // TODO: playing with the sleep time could serve to optimize 
                // thread waiting versus busy waiting
                try {
                    // Sleeps until queueRequest notifies or 100 ms pass. The timeout also rechecks
                    // sources that were busy, because clearing a busy flag sends no notification.
                    synchronized (this) {
                        this.wait(100);
                    }
                } catch (InterruptedException ie) {
                }
            }
        }
    }
}
