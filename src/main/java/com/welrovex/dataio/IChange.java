/*
 * A change item exposing a key, used to skip duplicates, and an XML loading step.
 */
package com.welrovex.dataio;

public interface IChange {

    public String getKey();
    
    public void fromXML() throws Exception;
}
