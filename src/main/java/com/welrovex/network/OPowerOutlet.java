/*
 * Power outlet of a given device type in an I/O slot, linked to power sources and to one piece of
 * equipment; OEquipment lists outlets in m_PowerOutlets.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OPowerOutlet extends XMLEntity {
    
    public int m_PowerOutletID;
    public int m_EquipmentID;
    public EPowerDeviceType m_PowerDeviceType;
      
    public ORef<OIOSlot> m_IOSlot;
    public ArrayList<ORef<OPowerSource>> m_PowerSources;
    public ORef<OEquipment> m_Equipment;
    
}
