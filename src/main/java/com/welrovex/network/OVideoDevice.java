/*
 * Video device, an OEquipment subtype, with GPU model, integrated flag, its OIOSlot and its
 * OVideoConnection links to display devices.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OVideoDevice extends OEquipment
{
    public int m_VideoDeviceID;
    public String m_GPUModel;
    public boolean m_Integrated;
    public OIOSlot m_IOSlot;
    public ArrayList<OVideoConnection> m_VideonConnections;
}
