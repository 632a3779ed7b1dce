/*
 * Named role within a group that lists the users holding it.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class ORole extends XMLEntity {    
    public int m_RoleID;
    public String m_Name; 
    public String m_Description; 
    
    public ORef<OGroup> m_Group;
    public ArrayList<ORef<OUser>> m_Users;
    
    //TODO: WRITEME
}
