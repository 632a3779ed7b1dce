/*
 * Power source of a given kind, listing the outlets linked to it.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OPowerSource extends XMLEntity {
    
    public int m_PowerSourceID;
    public EPowerSourceType m_PowerSourceType;
    
    public ArrayList<ORef<OPowerOutlet>> m_PowerOutlets;
}
