/*
 * Base equipment record with a power flag and links to its center, machine and power outlets.
 * OMachine extends it, and OPowerOutlet refers back to it.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OEquipment extends XMLEntity{
    public int m_EquipmentID;
    
    public boolean m_Power;
    
    public ORef<OEquipmentCenter> m_EquipmentCenter;
    public ORef<OMachine> m_Machine;
    public ArrayList<ORef<OPowerOutlet>> m_PowerOutlets;
    
    public OEquipment(){
        
    }
}
