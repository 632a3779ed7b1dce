/*
 * Message from one spot to another that carries text content and the queue holding it.
 */
package com.welrovex.network;

public class OMessage extends XMLEntity
{
    public int m_MessageID;
    
    public ORef<OSpot> m_ToSpot;
    public ORef<OSpot> m_FromSpot;
    public String m_Content;
        
    public ORef<OMessageQueue> m_MessageQueue;
}
