package com.pelmevik.tape;

/**
 * This class encapusaltes a request to a datasource.
 */
public class OIntradayTapeSourceRequest {
    public static final int OP_READVALUES = 1;
    /**
     * Writes carry data, databegin and count but no epoch times.
     */
    public static final int OP_WRITEVALUES = 2;
    
    /** the source to query on */
    OIntradayTapeSource m_IntradayTapeSource;
    
    /** the operation that should be executed:
     *   OP_READVALUES or OP_WRITEVALUES
     */
    int m_Op;
    
    /** 
     * valid start and end epoch values
     */
    int m_BeginEpochTime;
    int m_EndEpochTime;
    
    /** the array, start index and count of the source data */
    long[] m_Data;
    int m_DataBegin;
    int m_Count;
    
    /** flag to determine wether the request is complete */
    boolean m_Complete;
    
    /** number of values read */
    int m_ResultCount;

    /** ctor */
    public OIntradayTapeSourceRequest(OIntradayTapeSource tapesrc, int op, int begin_epoch_time, int end_epoch_time, long[] data, int databegin) {
        // The read constructor leaves m_Count at 0.
        m_IntradayTapeSource = tapesrc;
        m_Op = op;
        m_BeginEpochTime = begin_epoch_time;
        m_EndEpochTime = end_epoch_time;
        m_Data = data;
        m_DataBegin = databegin;
        m_Complete= false;
    }

    /**
     * The write constructor leaves the epoch times and m_ResultCount at 0.
     */
    public OIntradayTapeSourceRequest(OIntradayTapeSource tapesrc, int op, long[] data, int databegin, int count) {
        m_IntradayTapeSource = tapesrc;
        m_Op = op;
        m_Data = data;
        m_DataBegin = databegin;
        m_Count = count;
        m_Complete= false;
    }

    /**
     * Synchronized so the waiting caller sees the worker's results. notifyAll ends its 10 ms wait
     * early.
     */
    public synchronized void setComplete(boolean complete) {
        m_Complete = complete;
        this.notifyAll();
    }
    
    public synchronized boolean isComplete() {
        return m_Complete;
    }
}
