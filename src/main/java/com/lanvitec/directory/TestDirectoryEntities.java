/*
 * Builds a network config holding one host config filled with sample values. It then sets aliases
 * and attribute mappings on the XStream instance from XStreamManager and prints the resulting XML.
 * The field names passed to aliasField and useAttributeFor must match the private m_ fields
 * exactly.
 */
package com.lanvitec.directory;

import com.welrovex.xstream.XStreamManager;
import com.thoughtworks.xstream.XStream;

public class TestDirectoryEntities
{
  public static void main(String[] args) {
    
    OHostConfig hostconfig=new OHostConfig();
    hostconfig.setHostID("Host123");
    hostconfig.setUserID("sampleuser");
    hostconfig.setHostStaticIP("192.168.0.123");
    hostconfig.setSubnetID("ComputeCluster");
    
    ONetworkConfig networkconfig=new ONetworkConfig();
    networkconfig.addHostConfig(hostconfig);
    
    XStream xstream = XStreamManager.getInstance().getXStream();
    // Renames the three list fields in the output from their m_ names.
    xstream.aliasField("HostConfigs",ONetworkConfig.class,"m_HostConfigs");
    xstream.aliasField("SpotConfigs",ONetworkConfig.class,"m_SpotConfigs");
    xstream.aliasField("SubnetConfigs",ONetworkConfig.class,"m_SubnetConfigs");
    
    // Host fields become attributes of the HostConfig element instead of child elements; the
    // aliasField calls below give those attributes short names, e.g. HostID="Host123".
    xstream.useAttributeFor(OHostConfig.class,"m_HostID");
    xstream.useAttributeFor(OHostConfig.class,"m_UserID");
    xstream.useAttributeFor(OHostConfig.class,"m_HostStaticIP");
    xstream.useAttributeFor(OHostConfig.class,"m_SubnetID");
    // Without this alias, XStream writes the fully qualified class name as the element name.
    xstream.alias("HostConfig",OHostConfig.class);
    xstream.aliasField("HostID",OHostConfig.class,"m_HostID");
    xstream.aliasField("UserID",OHostConfig.class,"m_UserID");
    xstream.aliasField("HostStaticIP",OHostConfig.class,"m_HostStaticIP");
    xstream.aliasField("SubnetID",OHostConfig.class,"m_SubnetID");
    
    String xml=xstream.toXML(networkconfig);
    System.out.println(xml);
  }
}
