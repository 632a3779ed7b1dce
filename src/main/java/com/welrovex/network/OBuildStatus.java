/*
 * Build status record tied to a spot, listing the results filed under it.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OBuildStatus extends XMLEntity
{
    public int m_BuildStatusID;
    public int m_StatusID;
    
    public ORef<OSpot> m_Spot;
    public ArrayList<ORef<OBuildResult>> m_BuildResults;
}
