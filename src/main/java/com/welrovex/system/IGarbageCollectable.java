package com.welrovex.system;

/**
 * Interface for an object that permits recycling to take place by means of
 * the garbageCollect method being called by other objects.
 */
public interface IGarbageCollectable{
    /**
     * Declared to throw Exception, so callers handle a failed collection.
     */
    public abstract void garbageCollect() throws Exception;
}
