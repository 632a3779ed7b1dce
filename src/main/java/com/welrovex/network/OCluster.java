/*
 * Cluster entity that groups racks and the LanviTec entries used as deploy spots.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OCluster extends XMLEntity {
    
    public int m_ClusterID;
    
    public ArrayList<ORef<OLanviTec>> m_DeploySpots;
    public ArrayList<ORef<ORack>> m_Racks;
    
    //TODO: WRITEME
}
