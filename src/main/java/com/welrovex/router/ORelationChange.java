/*
 * One parent change for a spot: set as a child of a new parent, or removed from its old one; empty
 * strings mark no parent.
 */
package com.welrovex.router;

public class ORelationChange {
	public static final int TYPE_SETCHILD = 1;
	public static final int TYPE_DELCHILD = 2;
	public int m_Type;
	public String m_ChildSpot;
	public String m_OldParentSpot;
	public String m_NewParentSpot;
}
