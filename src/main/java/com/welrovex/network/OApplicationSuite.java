/*
 * Groups applications within one network and also lists spots, all by reference.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OApplicationSuite extends XMLEntity
{
    public int m_ApplicationSuiteID;
    
    public ORef<ONetwork> m_Network;
    public ArrayList<ORef<OSpot>> m_Spots;
    public ArrayList<ORef<OApplication>> m_Applications;
}
