/*
 * Spot status with two integer IDs and references to its OSpotResult entries.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OSpotStatus extends XMLEntity
{
    public int m_SpotStatusID;
    public int m_StatusID;
    public ArrayList<ORef<OSpotResult>> m_SpotResults;
}
