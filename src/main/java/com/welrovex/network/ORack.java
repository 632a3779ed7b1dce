/*
 * Rack in an equipment center that lists its equipment and linked clusters.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class ORack extends XMLEntity {
    public int m_RackID;
    
    public ORef<OEquipmentCenter> m_EquipmentCenter;
    public ArrayList<ORef<OEquipment>> m_Equipments;
    public ArrayList<ORef<OCluster>> m_Clusters;
    
}
