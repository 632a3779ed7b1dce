package com.welrovex.client;

public class ORequestBrokerException extends Exception
{
    public int m_Status;

    public ORequestBrokerException(int status)
    {
        m_Status = status;
    }
}
