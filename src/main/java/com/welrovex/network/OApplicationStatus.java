/*
 * Application status record: a status id plus the results filed under it.
 */
package com.welrovex.network;

import java.util.ArrayList;

    public class OApplicationStatus extends XMLEntity
    {
        public int m_ApplicationStatusID; 
        public int m_StatusID;
        public ArrayList<ORef<OApplicationResult>> m_ApplicationResults;
    }
