/*
 * Holds a host, task and status string together with the time the status last changed.
 */
package com.welrovex.admin;

public class OTaskStatus 
{
    public OTaskStatus(String host, String task, String status)
    {
        m_Host = host;
        m_Task = task;
        m_Status = status;
        // The timestamp is set at construction and refreshed only by setStatus; changing host or
        // task does not move it.
        m_LastModified = System.currentTimeMillis();
    }
    
    public String getHost()
    {
        return m_Host;
    }
    
    public void setHost(String host)
    {
        m_Host = host;
    }
    
    public String getTask()
    {
        return m_Task;
    }
    
    public void setTask(String task)
    {
        m_Task = task;
    }
    
    public String getStatus()
    {
        return m_Status;
    }
    
    public void setStatus(String status)
    {
        m_Status = status;
        // Updating the status also stamps the current time, so getLastModified tracks status
        // changes.
        m_LastModified = System.currentTimeMillis();
    }
    
    public long getLastModified()
    {
        return m_LastModified;
    }
    
    String m_Host;
    String m_Task;
    String m_Status;
    long m_LastModified;
}
