/*
 * Configuration status record: a status id plus the results filed under it.
 */
package com.welrovex.network;

import java.util.ArrayList;

    public class OConfigStatus extends XMLEntity
    {
        public int m_ConfigStatusID;  
        public int m_StatusID;
        public ArrayList<ORef<OConfigResult>>m_ConfigResults;
    }
