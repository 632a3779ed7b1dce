/*
 * Equipment center within a network, listing its equipment and racks by reference.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OEquipmentCenter extends XMLEntity {

    public int m_EquipmentCenterID;
    
    public ArrayList<ORef<OEquipment>> m_Equipments;
    public ORef<ONetwork> m_Network;
    public ArrayList<ORef<ORack>> m_Racks; 
    
    //TODO: WRITEME
}
