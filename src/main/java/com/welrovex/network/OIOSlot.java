/*
 * I/O slot on a machine with power sources; m_ParentSlot lets a slot point to the slot that holds
 * it.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OIOSlot extends XMLEntity {
    public int m_IOSlotID;
    public EIOSlotType m_IOSlotType;
    
    public ORef<OMachine> m_Machine;
    public ORef<OIOSlot> m_ParentSlot;
    public ArrayList<ORef<OPowerSource>> m_PowerSources;
}
