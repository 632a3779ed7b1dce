/*
 * Plain bean of four strings (host, user, static IP and subnet IDs), each with a getter and a
 * setter that stores the value unchecked, so any of them may be null.
 */
package com.lanvitec.directory;

public class OHostConfig
{
  /**
   * TestDirectoryEntities names these fields as strings for XStream, so renaming one silently
   * breaks its XML mapping.
   */
  private String m_HostID;
  private String m_UserID;
  private String m_HostStaticIP;
  private String m_SubnetID;
  
  public String getHostID() { return m_HostID; }
  
  public void setHostID(String hostid) { m_HostID=hostid; }
  
  public String getUserID() { return m_UserID; }
  
  public void setUserID(String userid) { m_UserID=userid; }
  
  public String getHostStaticIP() { return m_HostStaticIP; }
  
  public void setHostStaticIP(String static_ip) { m_HostStaticIP=static_ip; }
  
  public String getSubnetID() { return m_SubnetID; }
  
  public void setSubnetID(String subnetid) { m_SubnetID=subnetid; }
  
}
