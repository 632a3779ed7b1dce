/*
 * Answers privilege queries for one user home from an ACL XML document held in memory. load reads
 * the document from the storage server as the root user. When no document exists, it builds an
 * empty acl with roles and rules sections instead. It then caches the roles by name and keeps a
 * cursor on the rules element. Each query runs an OPrivilegeRuleEnumerator over those rules and
 * checks the user against each matching rule's user list and role membership.
 */
package com.welrovex.security;

import com.welrovex.system.StringUtil;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class OUserHomePrivilegeManager {

    /**
     * Storage path of the ACL document inside the user home.
     */
    public static final String ACL =
        "/policy/com/welrovex/security/OUserHomePrivilegeManager/acl.xml";

    String m_UserHome;

    /**
     * Maps role name to ORole and is filled by loadRoles. A later role with the same name replaces
     * the earlier one.
     */
    HashMap m_Roles = new HashMap();

    long m_LastAccess;

    // The resident ODOM
    ODOM m_DOM;

    XMLCursor m_RolesCursor;

    /**
     * Each enumerator starts from the first child of this rules element.
     */
    XMLCursor m_RulesCursor;

    public OUserHomePrivilegeManager(String userhome) throws Exception {
        m_UserHome = userhome;

        // Load the ACL
        load();
    }

    /**
     * Load the security information.
     */
    public void load() throws Exception {
        IUser rootuser = OUserManager.getInstance().getRootUser();

        // Load the doc from the storage server
        IStorageServer server = OWebStorageServer.getStorageServer(m_UserHome, ACL);
        byte[] data = null;
        m_DOM = new ODOM();
        if (server.hasDocument(rootuser, m_UserHome, ACL)) {
            data = server.loadDocumentAsBinary(rootuser, m_UserHome, ACL);
            m_DOM.load(new ByteArrayInputStream(data));
        } else {
            // If the ACL does not exist, we create a new one by default
            m_DOM.createFromFragment("<acl><roles></roles><rules></rules></acl>");
        }

        // Load the roles and the rules
        XMLCursor cursor = m_DOM.newCursor();
        XMLCursor child = cursor.getChild(0);
        // Every roles element adds its roles to m_Roles. If several rules elements exist, only the
        // last one is kept.
        while (!child.isNull()) {
            if (child.isElement()) {
                String elem = child.getElementNameString();

                if (elem.equals("roles")) {
                    loadRoles(child);
                } else if (elem.equals("rules")) {
                    // A copy is taken because child keeps moving on to later siblings.
                    m_RulesCursor = child.getCopy();
                }
            }

            child.gotoNextSibling();
        }
    }

    private void loadRoles(XMLCursor roles) throws Exception {
        XMLCursor role = roles.getChild(0);
        while (!role.isNull()) {
            if (role.isElement()) {
                String name = role.getAttributeStringValue("name");
                String[] users = StringUtil.tokenizeList(role.getAttributeStringValue("users"), ',');
                String szpublic = role.getAttributeStringValue("public");
				// Only the exact string true makes a role public. A missing or different value
				// leaves it private.
				boolean ispublic = false;
				if (szpublic != null && szpublic.equals("true")) {
					ispublic = true;
				}

                ORole orole = new ORole(name, users, ispublic);

                m_Roles.put(name, orole);
            }

            role.gotoNextSibling();
        }
    }

    public void save() {
    }

    public String[] listPublicRoleUsers(String szrole) throws Exception {
        // An unknown role name has no map entry, so the isPublic call throws. A private role
        // yields null rather than its members.
        ORole role = ((ORole)m_Roles.get(szrole));
		if (!role.isPublic()) {
			return null;
		}
			
		return role.getUsers();
    }

    public String[] listPrivileges(String userid, String path) throws Exception {
        // No privilege filter is passed, so every rule covering the path is checked. A privilege
        // granted by several rules appears once per rule; for example, two matching read rules
        // give read twice.
        OPrivilegeRuleEnumerator rules = new OPrivilegeRuleEnumerator(m_UserHome, path, null, m_RulesCursor);
        ArrayList privileges = new ArrayList();
        while (rules.hasNext()) {
            OPrivilegeRule rule = rules.getNext();

            // Check whether the user has the privilege
            if (hasUser(rule.m_Users, rule.m_Roles, userid)) {
                privileges.add(rule.m_Privilege);
            }
        }

        String[] array = new String[privileges.size()];
        privileges.toArray(array);
        return array;
    }

    public boolean hasPrivileges(String userid, String path, String[] privileges) {
        OPrivilegeRuleEnumerator rules = new OPrivilegeRuleEnumerator(m_UserHome, path, privileges, m_RulesCursor);
        ArrayList found_privileges = new ArrayList();

        while (rules.hasNext()) {
            OPrivilegeRule rule = rules.getNext();

            // Check whether the user has the privilege
            if (found_privileges.indexOf(rule.m_Privilege) == -1 && hasUser(rule.m_Users, rule.m_Roles, userid)) {
                found_privileges.add(rule.m_Privilege);
                if (found_privileges.size() == privileges.length) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true if the user list or any of the roles includes the user.
     */
    private boolean hasUser(String[] users, String[] roles, String userid) {
        // Direct user IDs are checked first, then the members of each listed role as stored in
        // m_Roles.
        for (int i = 0; i < users.length; i++) {
            if (users[i].equals(userid)) {
                return true;
            }
        }

        for (int i = 0; i < roles.length; i++) {
            String[] role_users = ((ORole) m_Roles.get(roles[i])).m_Users;

            for (int j = 0; j < role_users.length; j++) {
                if (role_users[j].equals(userid)) {
                    return true;
                }
            }
        }

        return false;
    }
}
