/*
 * One timestamped application error with a description, referring back to its result.
 */
package com.welrovex.network;

public class OApplicationError extends XMLEntity
{
    public int m_ApplicationErrorID;

    public long m_Timestamp;
    public EApplicationError m_ApplicationError;
    public String m_Description;
    public ORef m_ApplicationResult;
}
