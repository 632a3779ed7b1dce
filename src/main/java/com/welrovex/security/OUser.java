/*
 * A user identified by ID whose privilege questions are handed to the privilege manager of the
 * given user home, obtained from the OUserManager singleton. A missing manager or any exception
 * yields an empty list or false, so failures grant nothing.
 */
package com.welrovex.security;

public class OUser implements IUser {

    /**
     * Stamped by OUserManager.getUser on every lookup and not read in this class.
     */
    long m_LastAccess;

    String m_UserID;

    public OUser(String userid) {
        m_UserID = userid;
    }

    @Override
    public String getUserID() {
        return m_UserID;
    }

    @Override
    public String[] listPrivileges(String userhome, String path) {
        try {
            OUserHomePrivilegeManager manager = OUserManager.getInstance().getUserHomePrivilegeManager(
                    userhome);
            if (manager == null) {
                return new String[0];
            }

            return manager.listPrivileges(m_UserID, path);
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    @Override
    public boolean hasPrivileges(String userhome, String path, String[] privileges) {
        try {
            OUserHomePrivilegeManager manager = OUserManager.getInstance().getUserHomePrivilegeManager(
                    userhome);
            if (manager == null) {
                return false;
            }

            return manager.hasPrivileges(m_UserID, path, privileges);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
