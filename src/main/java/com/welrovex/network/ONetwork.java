/*
 * Network that links application suites, equipment centers and organizations; suites and centers
 * refer back through m_Network.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class ONetwork extends XMLEntity {
    
    public int m_NetworkID;
    
    
    public ArrayList<ORef<OApplicationSuite>> m_ApplicationSuites;
    public ArrayList<ORef<OEquipmentCenter>> m_EquipmentCenters;
    public ArrayList<ORef<OOrganization>> m_Organizations;
}
