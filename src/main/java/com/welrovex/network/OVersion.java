/*
 * Version entry stamped with a timestamp, holding direct references to its OModule and OUser.
 */
package com.welrovex.network;

public class OVersion extends XMLEntity
{
    public int m_VersionID;
    public long m_Timestamp;
    public OModule m_Module;
    public OUser m_User;
}
