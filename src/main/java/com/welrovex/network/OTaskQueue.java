/*
 * Queue of OTask references attached to one OProcess; each task points back through m_TaskQueue.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OTaskQueue extends XMLEntity
{
    public int m_TaskQueueID;
    public ORef<OProcess> m_Process;
    public ArrayList<ORef<OTask>> m_Tasks;
}
