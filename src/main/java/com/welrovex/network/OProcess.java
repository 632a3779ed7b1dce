/*
 * Process running an application on a spot. It records its state, port, and start, stop and
 * termination times, and links its message and task queues.
 */
package com.welrovex.network;

public class OProcess extends XMLEntity {
    
    public int m_ProcessID;
    public EProcessState m_ProcessState;
    public int m_Port;
    public long m_Started;
    public long m_Stopped;
    public long m_Terminated;

  
    public ORef<OApplication> m_Application;
    public ORef<OSpot> m_Spot;
    public ORef<OMessageQueue> m_MessageQueue;
    public ORef<OTaskQueue> m_TaskQueue;
    
    //TODO: WRITEME
}
