/*
 * Organization with a name, a server spot, its root LanviTec and its groups.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OOrganization extends XMLEntity
{
    public int m_OrganizationID;
    public String m_Name;
    
    public ORef<OSpot> m_OrganizationServer;
    public ORef<OLanviTec> m_RootLanviTec;
    public ArrayList<ORef<OGroup>> m_Groups;
}
