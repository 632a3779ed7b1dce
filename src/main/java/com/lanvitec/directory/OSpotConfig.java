/*
 * Holds one spot's IDs, its port and six lists of attached items; all fields are private, with no
 * accessors, and the lists start null.
 */
package com.lanvitec.directory;

import java.util.ArrayList;

public class OSpotConfig
{ 
  private String m_SpotID;
  private String m_HostID;
  private int m_SpotStaticPort;
  private ArrayList<OJAR> m_JARs;
  private ArrayList<OBIN> m_BINs;
  private ArrayList<OModel> m_Models;
  private ArrayList<OLearner> m_Learners;
  private ArrayList<OForm> m_Forms;
  private ArrayList<OAgent> m_Agents;
}
