/*
 * User account record holding login name and password strings, contact fields, and lists of
 * groups, roles, pads and versions.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OUser extends XMLEntity
{
    public int m_UserID;
    public String m_Username;
    public String m_Password;
    public String m_Firstname;
    public String m_Lastname;
    public String m_Email;
    public String m_Phone;
    public String m_SMS;
    /**
     * Groups are held as OGroup objects directly, while roles, pads and versions go through ORef
     * wrappers.
     */
    public ArrayList<OGroup> m_Groups;
    public ArrayList<ORef<ORole>> m_Roles;
    public ArrayList<ORef<OPad>> m_Pads;
    public ArrayList<ORef<OVersion>> m_Versions;
    
}
