/*
 * Named group within an organization that links roles and users; ORole refers back through
 * m_Group.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OGroup extends XMLEntity
{
    public int m_GroupID;
    public String m_Name;
    public String m_Description;
    
    public ORef<OOrganization> m_Organization;
    public ArrayList<ORef<ORole>> m_Roles;
    public ArrayList<ORef<OUser>> m_Users;
}
