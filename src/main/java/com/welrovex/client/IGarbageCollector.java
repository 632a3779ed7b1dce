package com.welrovex.client;

/**
 * Collects the host objects whose Java proxies were finalized, so that the host can release them.
 */
public interface IGarbageCollector
{
    public void onFinalize(Object obj);
}
