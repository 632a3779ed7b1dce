/*
 * Deployment result, pointing to its status record and listing its deployment errors.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class ODeploymentResult extends XMLEntity
{
    public int m_DeploymentResultID;
    public ORef<ODeploymentStatus> m_DeploymentStatus;
    public ArrayList<ORef<ODeploymentError>> m_DeploymentErrors;
}
