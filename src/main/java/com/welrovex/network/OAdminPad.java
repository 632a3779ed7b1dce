/*
 * Pad subtype for administration that adds its own identifier to OPad's fields.
 */
package com.welrovex.network;

    public class OAdminPad extends OPad
    {
        public int m_AdminPadID;
        public int m_PadID;
        
        
        public OAdminPad()
        {
            super();
        }
    }
