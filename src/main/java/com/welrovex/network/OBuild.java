/*
 * One build of a project, with its status records as references.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OBuild extends XMLEntity
{
    public int m_BuildID;
    public ORef<OProject> m_Project;
    public ArrayList<ORef<OBuildStatus>> m_BuildStatuses;
}
