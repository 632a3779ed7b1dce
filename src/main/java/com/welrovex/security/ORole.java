/*
 * A named group of user IDs, with a public flag that decides whether its members may be listed.
 */
package com.welrovex.security;

public class ORole {

    String m_Name;

    String[] m_Users;

	boolean m_IsPublic;

    public ORole(String name, String[] users, boolean ispublic) {
        m_Name = name;
        m_Users = users;
		m_IsPublic = ispublic;
    }

    public String[] getUsers() { return m_Users; };
	
	public boolean isPublic() { return m_IsPublic; };
}
