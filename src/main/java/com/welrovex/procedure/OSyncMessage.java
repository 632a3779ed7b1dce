/*
 * Holds a sync request or reply as three collections: plain named properties (strings or boxed
 * longs), properties naming streams, and a list of stream names marked for deletion once the
 * message is sent.
 */
package com.welrovex.procedure;

import java.util.ArrayList;
import java.util.HashMap;

public class OSyncMessage
{
    HashMap m_StreamProperties = new HashMap() ;
    HashMap m_Properties = new HashMap() ;
    ArrayList m_StreamsToDeleteOnSent = new ArrayList() ;

    public void setProperty(String prop,String val)
    {
        m_Properties.put(prop,val) ;
    }
    public String getProperty(String prop)
    {
        return (String)m_Properties.get(prop) ;
    }
    public void setLongProperty(String prop,long val)
    {
        m_Properties.put(prop,new Long(val)) ;
    }
    /**
     * Unboxes the stored Long, so a property that is absent or was stored as a String throws
     * instead of returning a value.
     */
    public long getLongProperty(String prop)
    {
        return (Long)(m_Properties.get(prop)) ;
    }
    public void setStreamProperty(String prop,String val)
    {
        m_StreamProperties.put(prop,val) ;
    }
    public String getStreamProperty(String prop)
    {
        return (String)m_StreamProperties.get(prop) ;
    }
    public void deleteStreamOnSent(String stream)
    {
        m_StreamsToDeleteOnSent.add(stream) ;
    }
};
