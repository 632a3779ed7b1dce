/*
 * Timestamped configuration error with a description, referring back to its result.
 */
package com.welrovex.network;

    public class OConfigError extends XMLEntity
    {
        public int m_ConfigErrorID;
        public long m_Timestamp;
        public EConfigError m_ConfigError;
        public String m_Description;
        public ORef<OConfigResult> m_ConfigResult;
    }
