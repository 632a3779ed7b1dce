/*
 * One test error: ID, timestamp, ETestError kind, description, and an ORef to its OTestResult.
 */
package com.welrovex.network;

public class OTestError extends XMLEntity
{
    public int m_TestErrorID;
    public long m_Timestamp;
    public ETestError m_TestError;
    public String m_Description;
    public ORef<OTestResult> m_TestResult;
    
}
