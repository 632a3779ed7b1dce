/*
 * Holds one access rule read from an ACL. It records the path the rule covers, how far below that
 * path it reaches, a single privilege, and the users and roles that receive it.
 */
package com.welrovex.security;

public class OPrivilegeRule {

    /**
     * Scope values are compared against each rule's scope attribute when matching a path, and any
     * other scope value never matches.
     */
    public static final String SCOPE_SELF = "self";
    public static final String SCOPE_CHILD = "child";
    public static final String SCOPE_ALL = "all";

    String m_UserHome;

    String m_Path;

    String m_Scope;

    String m_Privilege;

    String[] m_Users;

    String[] m_Roles;

    public OPrivilegeRule(String userhome, String path, String scope, String privilege, String[] users,
            String[] roles) {
        m_UserHome = userhome;
        m_Path = path;
        m_Scope = scope;
        m_Privilege = privilege;
        m_Users = users;
        m_Roles = roles;
    }
}
