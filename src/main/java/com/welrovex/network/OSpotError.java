/*
 * Record of one spot error: ID, timestamp, description, error type, and an ORef to its
 * OSpotResult.
 */
package com.welrovex.network;

public class OSpotError extends XMLEntity
{
    public int m_SpotErrorID;
    public long m_Timestamp;
    public String m_Description;
    public ESpotErrorType m_SpotErrorType;
    public ORef<OSpotResult> m_SpotResult;
}
