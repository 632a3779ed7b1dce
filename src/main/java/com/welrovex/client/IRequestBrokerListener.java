package com.welrovex.client;

public interface IRequestBrokerListener
{
    public void onRequestBrokerTimeout(ORequestBroker broker) throws Exception;
}
