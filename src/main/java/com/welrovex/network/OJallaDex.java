/*
 * Pad subtype with its own JallaDex identifier that otherwise uses OPad's fields.
 */
package com.welrovex.network;

    public class OJallaDex extends OPad
    {
        public int m_JallaDexID;
        public int m_PadID;
        
        /**
         * Instantiate a new JallaDex instance.
         */
        public OJallaDex()
        {
            super();
        }
    }
