/*
 * Module at a path, with its versions and the deployment errors that point to it.
 */
package com.welrovex.network;

import java.util.ArrayList;

    public class OModule extends XMLEntity
    {
        public int m_ModuleID;
        public String m_Path;
        public ArrayList<ORef<OVersion>> m_Versions;
        public ArrayList<ORef<ODeploymentError>> m_DeploymentErrors;
    }
