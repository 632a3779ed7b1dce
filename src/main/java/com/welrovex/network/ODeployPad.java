/*
 * Deploy pad entity that holds its own id and one spot reference.
 */
package com.welrovex.network;

public class ODeployPad extends XMLEntity {
    
    public int m_DeployPadID;
    
    public ORef<OSpot> m_Spot;
    
    //TODO: WRITEME
}
