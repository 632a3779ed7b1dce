/*
 * LanviTec entity tied to an organization and a cluster, with distributors and spots. Its spots
 * are held in an array, unlike the ArrayList links.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OLanviTec extends XMLEntity {
        
    public int m_LanviTecID;
    public boolean m_Root;
  
    public ArrayList<ORef<ODistributor>> m_Distributors;
    public ORef<OOrganization> m_Organization;
    public ORef<OCluster> m_Cluster;
    public ORef<OSpot>[] m_Spots;
        
    //TODO: WRITEME
}
