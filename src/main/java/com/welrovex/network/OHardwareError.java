/*
 * Timestamped hardware error with a description. It is tied to its result and to the machine and
 * equipment involved, and OMachine lists these in m_HardwareErrors.
 */
package com.welrovex.network;

    public class OHardwareError extends XMLEntity
    {
        public int m_HardwareErrorID; 
        public long m_Timestamp;
        public EHardwareError m_HardwareError;
        public String m_Description;
        public ORef<OHardwareResult> m_HardwareResult;
        public ORef<OMachine> m_Machine;
        public ORef<OEquipment> m_Equipment;
    }
