/*
 * Spot result linking one OSpotStatus to the OSpotError entries that point back to it.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OSpotResult extends XMLEntity
{
    public int m_SpotResultID;
    public ORef<OSpotStatus> m_SpotStatus;
    public ArrayList<ORef<OSpotError>> m_SpotErrors;
}
