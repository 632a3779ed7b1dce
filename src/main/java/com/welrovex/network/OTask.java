/*
 * Task holding a raw XML string and an ORef to its OTaskQueue.
 */
package com.welrovex.network;

public class OTask extends XMLEntity
{
    public int m_TaskID;
    public ORef<OTaskQueue> m_TaskQueue;
    public String m_XML;

}
