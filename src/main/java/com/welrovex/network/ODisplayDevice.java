/*
 * Display device with a KVM flag and a reference to its video connection.
 */
package com.welrovex.network;

    public class ODisplayDevice extends XMLEntity
    {
        public int m_DisplayDeviceID;
        public boolean m_KVM;
        public ORef<OVideoConnection> m_VideoConnection;
    }
