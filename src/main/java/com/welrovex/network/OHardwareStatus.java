/*
 * Hardware status record: a status id plus the results filed under it.
 */
package com.welrovex.network;

import java.util.ArrayList;

    public class OHardwareStatus extends XMLEntity
    {
       public int m_HardwareStatusID;  
       public int m_StatusID;
       public ArrayList<ORef<OHardwareResult>> m_HardwareResults;
    }
