/*
 * One peer in the routing tree, linked both to its parent and to its children; m_Generation is
 * rewritten by each traversal.
 */
package com.welrovex.router;

import java.util.ArrayList;

public class OPeerNode {
	public int m_Generation;
	public String m_SpotID;
	public int m_ChildLimit;
	public OPeerNode m_ParentNode;
	public ArrayList m_ChildNodes = new ArrayList();
	
	/**
	 * Swaps in place, keeping the child's position; if original is absent, prints a message and
	 * leaves the list unchanged.
	 */
	public void replaceChild(OPeerNode original, OPeerNode newchild) {
		int i = this.m_ChildNodes.indexOf(original);
		if (i == -1) {
			System.out.println("Internal error: replace Child error");
		} else {
			this.m_ChildNodes.set(i, newchild);
		}
	}
}
