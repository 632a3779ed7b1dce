/*
 * Named project of an application, listing its builds and modules by reference.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OProject extends XMLEntity
{
    public int m_ProjectID;
    public String m_Name;
    public String m_Description;
    
    public ORef<OApplication> m_Application;
    public ArrayList<ORef<OBuild>> m_Builds;
    public ArrayList<ORef<OModule>> m_Modules;
}
