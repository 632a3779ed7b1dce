/*
 * Walks the element children of an ACL rules element, yielding only rules whose scope covers a
 * given path and whose privilege passes an optional filter. hasNext moves the shared cursor
 * forward to the next matching rule and stops there. getNext reads the element under the cursor
 * and steps past it, so calls must alternate: hasNext, then getNext. m_RuleCursor is the only
 * moving state, and both methods advance it.
 */
package com.welrovex.security;

import com.welrovex.system.StringUtil;
import com.welrovex.xml.XMLCursor;

public class OPrivilegeRuleEnumerator {

    XMLCursor m_RuleCursor;

    String m_UserHome;

    String m_Path;

    String[] m_Privileges;

    public OPrivilegeRuleEnumerator(String userhome, String path, String[] privileges,
            XMLCursor rules_cursor) {
        try {
            m_UserHome = userhome;
            m_Path = path;
            m_Privileges = privileges;
            // Starts on the first child of the rules element. If this throws, the error is printed
            // and m_RuleCursor stays null, so later calls fall into their catch blocks and report
            // no rules.
            m_RuleCursor = rules_cursor.getChild(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasNext() {
        try {
            while (!m_RuleCursor.isNull()) {
                if (!m_RuleCursor.isElement()) {
                    m_RuleCursor.gotoNextSibling();
                    continue;
                }

                String path = m_RuleCursor.getAttributeStringValue("path");
                String scope = m_RuleCursor.getAttributeStringValue("scope");
                String privilege = m_RuleCursor.getAttributeStringValue("privilege");
                // Elements lacking a path or scope are skipped. privilege may be null, and such a
                // rule then passes only when no privilege filter is set.
                if (path == null || scope == null) {
                    m_RuleCursor.gotoNextSibling();
                    continue;
                }

                if (scope.equals(OPrivilegeRule.SCOPE_SELF) && hasPrivilege(privilege)) {
                    if (path.equals(m_Path)) {
                        return true;
                    } else {
                        m_RuleCursor.gotoNextSibling();
                    }
                } else if (scope.equals(OPrivilegeRule.SCOPE_ALL) && hasPrivilege(privilege)) {
                    // This is a prefix match on the raw string: rule path /a covers /a and /a/b,
                    // and also /ab.
                    if (m_Path.startsWith(path)) {
                        return true;
                    } else {
                        m_RuleCursor.gotoNextSibling();
                    }
                } else if (scope.equals(OPrivilegeRule.SCOPE_CHILD) && hasPrivilege(privilege)) {
                    // A rule with rule path /docs/ matches /docs/x but not /docs/x/y. A rule with
                    // rule path /docs matches /docs and /docsx, but not /docs/x, because indexOf
                    // finds the slash at index 5.
                    if (m_Path.startsWith(path) && m_Path.indexOf("/", path.length()) == -1) {
                        return true;
                    } else {
                        m_RuleCursor.gotoNextSibling();
                    }
                } else {
                    m_RuleCursor.gotoNextSibling();
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean hasPrivilege(String privilege) {
        // A null filter accepts every privilege. Otherwise the rule's privilege must equal one
        // entry exactly, with case counted.
        if (m_Privileges == null) {
            return true;
        }

        for (int i = 0; i < m_Privileges.length; i++) {
            if (m_Privileges[i].equals(privilege)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only valid after hasNext returned true, since it reads whichever element the cursor
     * currently sits on. Users and roles come from comma-separated attributes.
     */
    public OPrivilegeRule getNext() {
        try {
            String path = m_RuleCursor.getAttributeStringValue("path");
            String scope = m_RuleCursor.getAttributeStringValue("scope");
            String privilege = m_RuleCursor.getAttributeStringValue("privilege");
            String[] users = StringUtil.tokenizeList(m_RuleCursor.getAttributeStringValue("users"), ',');
            String[] roles = StringUtil.tokenizeList(m_RuleCursor.getAttributeStringValue("roles"), ',');

            // Move past the returned rule so the next hasNext() looks further
            m_RuleCursor.gotoNextSibling();

            return new OPrivilegeRule(m_UserHome, path, scope, privilege, users, roles);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
