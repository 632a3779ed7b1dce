/*
 * Record for one spot: its ID, IP address string and port, plus ORef links to its organization,
 * LanviTec, pad, application suite, build, deployment and spot statuses.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OSpot extends XMLEntity
{
    public int m_SpotID;
    public String m_IPAddress;
    public int m_Port;
    public ORef<OOrganization> m_Organization;
    public ORef<OLanviTec> m_LanviTec;
    /**
     * No initializer, so this list and m_Messages are null until a caller assigns them.
     */
    public ArrayList<ORef<OApplication>> m_Applications;
    public ORef<OApplicationSuite> m_ApplicationSuite;
    public ArrayList<ORef<OMessage>> m_Messages;
    public ORef<OBuildStatus> m_BuildStauts;
    public ORef<ODeploymentStatus> m_DeploymentStatus;
    public ORef<OPad> m_Pad;
    public ORef<OSpotStatus> m_SpotStatus;
}
