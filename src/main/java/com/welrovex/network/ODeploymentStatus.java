/*
 * Deployment status record tied to a spot; it holds a status id and lists the results filed under
 * it.
 */
package com.welrovex.network;

import java.util.ArrayList;

    public class ODeploymentStatus extends XMLEntity
    {
        public int m_DeploymentStatusID;
        public int m_StatusID;
        public ORef<OSpot> m_Spot;
        public ArrayList<ORef<ODeploymentResult>> m_DeploymentResults;
    }
