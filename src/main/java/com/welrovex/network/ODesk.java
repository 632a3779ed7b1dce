/*
 * Desk entity linked to a machine by a plain integer id, not an ORef.
 */
package com.welrovex.network;

public class ODesk extends XMLEntity {

    public int m_DeskID;

    public int m_MachineID;
    
    public ODesk(){
        
    }
    
    //TODO: WRITEME
}
