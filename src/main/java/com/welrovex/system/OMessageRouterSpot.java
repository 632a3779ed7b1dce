/*
 * A named routing spot holding an id, capacity, optional parent and a child list; the constructor
 * starts the list empty and leaves the parent null.
 */
package com.welrovex.system;

import java.util.ArrayList;

public class OMessageRouterSpot {
    int m_ListID; //- this id is never read in this class !
    String m_SpotName;
    int m_Capacity;
    OMessageRouterSpot m_Parent;
    ArrayList m_Children;

    public OMessageRouterSpot(int listid, String spotname, int capacity) {
	this.m_Children = new ArrayList();

	this.m_ListID = listid;
	this.m_SpotName = spotname;
	this.m_Capacity = capacity;
    }
}
