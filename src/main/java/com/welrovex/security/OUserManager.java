/*
 * A process-wide registry that creates users and per-home privilege managers on first request and
 * reuses them afterwards. It stamps each one with the time of its latest lookup. The root user has
 * ID root and is kept apart from the user map.
 */
package com.welrovex.security;

import java.util.HashMap;

public class OUserManager {

    static OUserManager g_Instance;

    public static OUserManager getInstance() {
        if (g_Instance == null) {
            g_Instance = new OUserManager();
        }

        return g_Instance;
    }

    OUser m_RootUser;

    HashMap m_Users = new HashMap();

    HashMap m_UserHomePrivilegeManagers = new HashMap();

    public synchronized IUser getRootUser() {
        if (m_RootUser == null) {
            m_RootUser = new OUser("root");
        }

        return m_RootUser;
    }

    public synchronized IUser getUser(String userid) {
        OUser user = (OUser) m_Users.get(userid);

        if (user == null) {
            user = new OUser(userid);
            m_Users.put(userid, user);
        }

        // The stamp is refreshed on every lookup, not only when the user is created.
        user.m_LastAccess = System.currentTimeMillis();
        return user;
    }

    public synchronized OUserHomePrivilegeManager getUserHomePrivilegeManager(String userhome)
        throws Exception {
        OUserHomePrivilegeManager manager = (OUserHomePrivilegeManager) m_UserHomePrivilegeManagers
            .get(userhome);

        if (manager == null) {
            // Constructing a manager loads its ACL, so a load failure propagates and nothing is
            // cached for that home, and the next call tries again.
            manager = new OUserHomePrivilegeManager(userhome);
            m_UserHomePrivilegeManagers.put(userhome, manager);
        }

        manager.m_LastAccess = System.currentTimeMillis();
        return manager;
    }
}
