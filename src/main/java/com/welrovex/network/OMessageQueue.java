/*
 * Queue of messages that belongs to one process.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OMessageQueue extends XMLEntity
{
    public int m_MessageQueueID;
    public ORef<OProcess> m_Process; 
    public ArrayList<ORef<OMessage>> m_Messages;    
}
