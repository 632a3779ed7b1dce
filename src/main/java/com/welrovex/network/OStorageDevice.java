/*
 * Storage device record: type, mount type and mount point, capacity, the IOSlot it sits in, and
 * its media, each of which links back through m_StorageDevice.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OStorageDevice extends XMLEntity
{
    public int m_StorageDeviceID;
    public EStorageDeviceType m_StorageDeviceType;
    public EMountType m_MountType;
    public String m_MountPoint;
    public long m_Capacity;
    public ORef<OIOSlot> m_IOSlot;
    public ArrayList<ORef<OStorageMedia>> m_StorageMedias;

}
