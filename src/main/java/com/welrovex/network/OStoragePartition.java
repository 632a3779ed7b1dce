/*
 * Partition record with type, capacity, boot flag and file system type, plus an ORef to its
 * containing OStorageMedia.
 */
package com.welrovex.network;

public class OStoragePartition extends XMLEntity
{
    public int m_StoragePartitionID;
    public EPartitionType m_PartitionType;
    public long m_Capacity;
    public boolean m_Bootable;
    public EFileSystemType m_FileSystemType;
    public ORef<OStorageMedia> m_StorageMedia;

}
