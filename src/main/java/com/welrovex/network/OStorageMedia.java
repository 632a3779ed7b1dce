/*
 * Middle link of the storage chain: one medium refers up to its OStorageDevice and down to
 * OStoragePartition entries, which refer back through m_StorageMedia.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OStorageMedia extends XMLEntity
{
    public int m_StorageMediaID;
    public EStorageMediaType m_StorageMediaType;
    public long m_Capacity;
    public String m_VolumeID;
    public String m_VolumeLabel;
    public ORef<OStorageDevice> m_StorageDevice;
    public ArrayList<ORef<OStoragePartition>> m_StoragePartitions;
}
