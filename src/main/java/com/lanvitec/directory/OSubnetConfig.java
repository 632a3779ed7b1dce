/*
 * Subnet record of four private strings, with no constructor or accessors declared here.
 */
package com.lanvitec.directory;

public class OSubnetConfig
{ 
  private String m_SubnetID;
  private String m_Mask;
  private String m_ProxySpotID;
  private String m_GatewaySpotID;
}
