/*
 * Server entity linked to a machine by a plain integer id.
 */
package com.welrovex.network;

public class OServer extends XMLEntity {
    
    
    public int m_ServerID;
    public int m_MachineID;
    
    //TODO: WRITEME
}
