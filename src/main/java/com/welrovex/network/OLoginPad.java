/*
 * Login pad entry with pad identifiers and a reference to one spot.
 */
package com.welrovex.network;

    public class OLoginPad extends XMLEntity
    {
        public int m_LoginPadID;
        public int m_PadID;      
        public ORef<OSpot> m_Spot;
    }
