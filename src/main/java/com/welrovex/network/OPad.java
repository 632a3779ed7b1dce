package com.welrovex.network;

import java.util.ArrayList;

/**
 * Base for OAdminPad and OJallaDex. Both subclasses redeclare m_PadID, which hides this field.
 */
public class OPad extends XMLEntity
{
    public int m_PadID;
    public int m_MachineID;
    
    public ORef<OSpot> m_Spot;
    public ArrayList<ORef<OUser>> m_Users;

    public OPad(){
        
    }    
    //TODO: WRITEME
}
