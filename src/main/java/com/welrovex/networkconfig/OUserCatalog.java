/*
 * Gathers one OUser per User child of the given node into m_Users in document order, skipping
 * other elements and non-element nodes.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;

public class OUserCatalog
{
    ArrayList<OUser> m_Users = new ArrayList<OUser>();
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        // Example: children User, text, Group and User give a list of two users; if the first
        // child cursor is already null, the list stays empty.
        XMLCursor userCursor = cursor.getChild(0);
        while (!userCursor.isNull())
        {
            if (userCursor.isElement())
            {
                if (userCursor.getElementNameString().equals("User"))
                {
                    OUser user = new OUser();
                    user.fromXML(userCursor.newClone());
                    m_Users.add(user);
                }
            }
            
            userCursor.gotoNextSibling();
        }
    }
}
