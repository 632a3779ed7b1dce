/*
 * Timestamped deployment error with a description, referring to the module it concerns.
 */
package com.welrovex.network;

    public class ODeploymentError extends XMLEntity
    {
        public int m_DeploymentErrorID;

        public long m_Timestamp;
        public EDeploymentError m_DeploymentError;
        public String m_Description;
        public ORef<OModule> m_Module;
    }
