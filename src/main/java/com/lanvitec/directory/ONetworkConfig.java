/*
 * Top-level network configuration holding three lists: host, spot and subnet configs. Each add
 * appends without checking for duplicates. Each remove drops the first matching entry and reports
 * whether it found one; since none of the config classes overrides equals, matching is by
 * identity. Getters hand out the lists themselves, so callers can change them directly.
 */
package com.lanvitec.directory;

import java.util.ArrayList;
import java.util.List;

public class ONetworkConfig
{
  private ArrayList<OHostConfig> m_HostConfigs = new ArrayList<OHostConfig>();
  
  private ArrayList<OSpotConfig> m_SpotConfigs = new ArrayList<OSpotConfig>();
  
  private ArrayList<OSubnetConfig> m_SubnetConfigs = new ArrayList<OSubnetConfig>();
  
  public void addHostConfig(OHostConfig hostconfig) {
    m_HostConfigs.add(hostconfig);
  }
  
  public List<OHostConfig> getHostConfigs() { return m_HostConfigs; }
  
  public boolean removeHostConfig(OHostConfig hostconfig) {
    return m_HostConfigs.remove(hostconfig);
  }
  
  public void addSpotConfig(OSpotConfig spotconfig) {
    m_SpotConfigs.add(spotconfig);
  }
  
  public List<OSpotConfig> getSpotConfigs() { return m_SpotConfigs; }
  
  /**
   * This overload takes an OSpotConfig and removes from the spot list; Java chooses between it and
   * the host version by the argument's static type.
   */
  public boolean removeHostConfig(OSpotConfig spotconfig) {
    return m_SpotConfigs.remove(spotconfig);
  }
  
  public void addSubnetConfig(OSubnetConfig subnetconfig) {
    m_SubnetConfigs.add(subnetconfig);
  }
  
  public List<OSubnetConfig> getSubnetConfigs() { return m_SubnetConfigs; }
  
  public boolean removeSubnetConfig(OSubnetConfig subnetconfig) {
    return m_SubnetConfigs.remove(subnetconfig);
  }
}
