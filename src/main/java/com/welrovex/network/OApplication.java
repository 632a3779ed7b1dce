/*
 * Describes a deployable application and its links. The suite is held as an object, while
 * distributors, spots, projects and tests are ORef type-and-id references.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OApplication extends XMLEntity
{
    public int m_ApplicationID;
    public String m_DeployableName;
    public String m_RootDistributionURL;
    
    public OApplicationSuite m_ApplicationSuite;
    public ArrayList<ORef<ODistributor>> m_Distributors; 
    public ArrayList<ORef<OSpot>> m_Spots;
    public ArrayList<ORef<OProject>> m_Project;
    public ArrayList<ORef<OTest>> m_Tests;
}
