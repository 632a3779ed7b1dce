package com.pelmevik.tape;

/**
 * This class encapusaltes a request to a datasource.
 */
public class OHistoricalTapeSourceRequest {
    /**
     * The only op this manager handles. Any other value completes with a result count of 0.
     */
    public static final int OP_READVALUES = 1;
    
    /** the source to query on */
    OHistoricalTapeSource m_HistoricalTapeSource;
    
    /** the operation that should be executed:
     *   OP_READVALUES
     */
    int m_Op;
    
    /** 
     * valid start and end epoch values
     */
    int m_BeginEpochTime;
    int m_EndEpochTime;
    
    /** the array and start index for storing the source data */
    long[] m_Data;
    int m_DataBegin;
    
    /** flag to determine wether the request is complete */
    boolean m_Complete;
    
    /** number of values read */
    int m_ResultCount;

    /** ctor */
    public OHistoricalTapeSourceRequest(OHistoricalTapeSource tapesrc, int op, int begin_epoch_time, int end_epoch_time, long[] data, int databegin) {
        m_HistoricalTapeSource = tapesrc;
        m_Op = op;
        m_BeginEpochTime = begin_epoch_time;
        m_EndEpochTime = end_epoch_time;
        m_Data = data;
        m_DataBegin = databegin;
        m_Complete= false;
    }

    /**
     * Synchronized so the waiting caller sees m_ResultCount, which is written before this call.
     * notifyAll ends its 10 ms wait early.
     */
    public synchronized void setComplete(boolean complete) {
        m_Complete = complete;
        this.notifyAll();
    }
    
    /**
     * Read under the same lock as setComplete so the polling caller sees the update.
     */
    public synchronized boolean isComplete() {
        return m_Complete;
    }
}
