/*
 * A machine as a kind of equipment, physical by default. It holds admin login details, attached
 * equipment, I/O slots, backup and hardware errors, and rack, bridge and gateway links.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OMachine extends OEquipment {
    
    public int m_MachineID;
    /**
     * This field is separate from the m_EquipmentID inherited from OEquipment, and which one is
     * read depends on the reference's static type.
     */
    public int m_EquipmentID;
    
    public boolean m_Physical = true;
    public String m_AdminLogin;
    public String m_AdminPassword;
    public String m_Description;
    
    public ArrayList<ORef<OEquipment>> m_Equipments;
    public ArrayList<ORef<OIOSlot>> m_IOSlots;
    public ArrayList<ORef<OBackupError>> m_BackupErrors;
    public ArrayList<ORef<OHardwareError>> m_HardwareErrors;
    public ORef<ORack> m_Rack;
    public ORef<OLANBridge> m_LANBridge;
    public ORef<OWANGateway> m_WANGateway;
    
}
