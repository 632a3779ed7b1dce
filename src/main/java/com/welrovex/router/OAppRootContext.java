/*
 * Keeps the root's view of an application's peer tree, where each node has a child limit, and
 * turns node joins and leaves into lists of parent changes. onPeerEvent sends an event to
 * onNewNode or onDeleteNode and passes the result through consolidate. A new node either displaces
 * a lower-limit node, fills the deepest open slot, or waits under the root in a list sorted by
 * limit. A deletion re-adds each descendant through onNewNode. Traversals rebuild a breadth-first
 * array from m_RootNode on each call, rewriting m_Generation on every node they reach.
 */
package com.welrovex.router;

import java.util.ArrayList;
import java.util.HashMap;

public class OAppRootContext extends OAppPeerContext {
	/**
	 * Top of the tree; every traversal here starts from it, and waiting nodes report it as their
	 * parent.
	 */
	OPeerNode m_RootNode;	
	/**
	 * Nodes with no free slot in the tree, kept in descending order of child limit.
	 */
	ArrayList m_WaitingList = new ArrayList();	
	
	public OAppRootContext(int appid) {
		super(appid);
	}
	
	public ORelationChange[] onPeerEvent(OPeerEvent peerevent) {
		switch(peerevent.m_EventID) {
			case OPeerEvent.EVENT_NEW_NODE :
				OPeerNode spot = new OPeerNode();
				spot.m_SpotID = peerevent.m_SpotID;
				spot.m_ChildLimit = peerevent.m_ChildLimit;
				// The node starts with an empty child list; consolidate drops superseded moves
				// before the result is returned.
				return consolidate(onNewNode(spot));  
			case OPeerEvent.EVENT_DELETE_NODE :
				spot = findNode(peerevent.m_SpotID);
				// Unknown spots give null, as do unknown event types.
				if (spot == null) {
					return null;
				}
				return consolidate(onDeleteNode(spot));
			default :
				return null;
		}
	}
	
	public ORelationChange[] onNewNode(OPeerNode newnode) {
		// Index 0 is always the root, so the splice loop below starts at 1 and never places
		// anything above the root.
		OPeerNode[] nodelist = getBreathFirstList(m_RootNode);
		
		// move one level down to the first open-ended node
		int n = nodelist.length;
		for (int i = 1; i < n; i ++) {
			OPeerNode node = nodelist[i];
			// Takes the first node in breadth-first order whose limit is below the newcomer's.
			// Example: p->n->{c1,c2} with n's limit 2 and the new limit 3 gives p->new->{n,c1,c2},
			// leaving n childless; since n held at most its own limit, new gets at most n's limit
			// plus one children, which is within its own limit.
			if (newnode.m_ChildLimit > node.m_ChildLimit) {	// insert between p and n
				ArrayList changes = new ArrayList();
				
				// p->n ==> p->newnode->n 	
				node.m_ParentNode.replaceChild(node, newnode);	// notify p
				newnode.m_ParentNode = node.m_ParentNode;
				
				newnode.m_ChildNodes = node.m_ChildNodes;	// move n's children under newnode
				node.m_ChildNodes = new ArrayList();
				// Keeping n at index 0 matters because the change loop for n's former children
				// starts at index 1.
				newnode.m_ChildNodes.add(0, node);	// newnode -> node			(sequence is critical for node to come at top)
				
				// update node's parent to newnode
				for (int j = 0; j < newnode.m_ChildNodes.size(); j ++) {
					((OPeerNode)(newnode.m_ChildNodes.get(j))).m_ParentNode = newnode;
				}
				
				// prepare for relation changes
				// newnode: n -> newnode(@parent=n.parent)	
				ORelationChange change = new ORelationChange();
				change.m_Type = ORelationChange.TYPE_SETCHILD;  
				change.m_ChildSpot = newnode.m_SpotID; 
				change.m_NewParentSpot = newnode.m_ParentNode.m_SpotID; 
				// An empty old parent marks a node that had no earlier placement.
				change.m_OldParentSpot = "";
				changes.add(change);

				// n: parent_node -> newnode 
				change = new ORelationChange();
				change.m_Type = ORelationChange.TYPE_SETCHILD;  
				change.m_ChildSpot = node.m_SpotID; 
				change.m_NewParentSpot = newnode.m_SpotID; 
				// newnode has already taken n's old parent, so this is n's former parent.
				change.m_OldParentSpot = newnode.m_ParentNode.m_SpotID;
				changes.add(change);
				
				// n's children: n -> newnode
				for (int j = 1; j < newnode.m_ChildNodes.size(); j ++) {
					change = new ORelationChange();
					change.m_Type = ORelationChange.TYPE_SETCHILD;  
					change.m_ChildSpot = ((OPeerNode)newnode.m_ChildNodes.get(j)).m_SpotID; 
					change.m_OldParentSpot = node.m_SpotID;
					change.m_NewParentSpot = newnode.m_SpotID; 
					changes.add(change);
				}
				
				// add waiting list nodes to be children of newnode
				while (newnode.m_ChildLimit > newnode.m_ChildNodes.size() && m_WaitingList.size() > 0) {
					OPeerNode child = (OPeerNode)m_WaitingList.remove(0);
					newnode.m_ChildNodes.add(child);
					child.m_ParentNode = newnode;
					
					change = new ORelationChange();
					change.m_Type = ORelationChange.TYPE_SETCHILD; 
					change.m_ChildSpot = child.m_SpotID; 
					// Waiting nodes were announced as children of the root, so the root is their
					// old parent.
					change.m_OldParentSpot = m_RootNode.m_SpotID;  
					change.m_NewParentSpot = newnode.m_SpotID; 
					changes.add(change);
				}
				
				// convert change set to an array
				ORelationChange[] array = new ORelationChange[changes.size()];
				changes.toArray(array);
				return array;
			}
		}
		
		// find the deepest open node, searching from the end of the node list
		for (int i = n - 1; i >= 0; i --) {
			OPeerNode node = nodelist[i];
			if (node.m_ChildLimit > node.m_ChildNodes.size()) {
				node.m_ChildNodes.add(newnode);	
				newnode.m_ParentNode = node;
				ORelationChange[] array = new ORelationChange[1];
				array[0] = new ORelationChange();
				array[0].m_Type = ORelationChange.TYPE_SETCHILD;
				array[0].m_ChildSpot = newnode.m_SpotID;
				array[0].m_NewParentSpot = node.m_SpotID;
				array[0].m_OldParentSpot = ""; 
				return array;
			}
		}
		// insert into waiting list, ordered by descending child limit
		n = m_WaitingList.size();
		// An empty list skips the loop below, so that case is handled here.
		if (n == 0) {
			m_WaitingList.add(newnode);
		}
		for (int i = 0; i < n; i ++) {
			// The strict comparison puts a newcomer after existing equal limits: with limits
			// [5,3], a 3 is appended and a 4 goes to index 1.
			if (newnode.m_ChildLimit > ((OPeerNode)m_WaitingList.get(i)).m_ChildLimit) {
				m_WaitingList.add(i, newnode);	
				break;
			} else if (i == n - 1) {
				m_WaitingList.add(newnode);	
			}
		}
		// waiting nodes hang under the root for now
		newnode.m_ParentNode = m_RootNode;  
		ORelationChange[] array = new ORelationChange[1];
		array[0] = new ORelationChange();
		array[0].m_Type = ORelationChange.TYPE_SETCHILD; 
		array[0].m_ChildSpot = newnode.m_SpotID;
		array[0].m_NewParentSpot = m_RootNode.m_SpotID; 
		array[0].m_OldParentSpot = ""; 
		return array;
	}
	
	public ORelationChange[] onDeleteNode(OPeerNode delnode) {
		ArrayList changes = new ArrayList();
		
		// first, record the removal of delnode from its parent
		ORelationChange change = new ORelationChange();
		change = new ORelationChange();
		change.m_Type = ORelationChange.TYPE_DELCHILD;  
		change.m_ChildSpot = delnode.m_SpotID; 
		change.m_NewParentSpot = ""; 
		// delnode must have a parent here, which rules out the root.
		change.m_OldParentSpot = delnode.m_ParentNode.m_SpotID;
		changes.add(change);
		
		// remove delnode from parent
		delnode.m_ParentNode.m_ChildNodes.remove(delnode);
		
		// setChildren of descendents
		OPeerNode[] nodelist = getBreathFirstList(delnode);
		for (int i = 1; i < nodelist.length; i ++) {
			// Each descendant rejoins alone; its own children come later in the array and are
			// placed separately.
			nodelist[i].m_ChildNodes = new ArrayList();
			ORelationChange[] array = onNewNode(nodelist[i]);
			for (int j = 0; j < array.length; j ++) {
				changes.add(array[j]);
			}
		}
		
		// convert change set to an array
		ORelationChange[] array = new ORelationChange[changes.size()];
		changes.toArray(array);
		return array;
	}

	/**
	 * Walks backward so that the last SETCHILD for each child spot wins, and prepends so the
	 * original order is kept; every DELCHILD entry stays. Example: [a->X, a->Y, b->Y] becomes
	 * [a->Y, b->Y]. Repeated moves of one child, which successive reinsertions in onDeleteNode can
	 * produce, collapse to the final one.
	 */
	public ORelationChange[] consolidate(ORelationChange[] changes) {
		ArrayList consolidated_changes = new ArrayList();
		HashMap changed = new HashMap();
		int n = changes.length;
		// keep only the last set-child change per child spot
		for (int i = n - 1; i >= 0; i --) {
			if (changes[i].m_Type == ORelationChange.TYPE_SETCHILD) {
				Object obj = changed.get(changes[i].m_ChildSpot);
				if (obj == null) {
					changed.put(changes[i].m_ChildSpot, changes[i]); 
					consolidated_changes.add(0, changes[i]);
				}
			} else { // TYPE_DELCHILD
				consolidated_changes.add(0, changes[i]);
			}
		}
		
		// convert change set to an array
		ORelationChange[] array = new ORelationChange[consolidated_changes.size()];
		consolidated_changes.toArray(array);
		return array;
	}	
	
	/**
	 * listChildren gives preorder with generation numbers, then each pass pulls one generation by
	 * scanning from the end. Example: root->{A->{A1}, B} is listed as root, A, A1, B and sorts to
	 * root, B, A, A1.
	 */
	private OPeerNode[] getBreathFirstList(OPeerNode root) {
		ArrayList list = new ArrayList();
		root.m_Generation = 0;
		list.add(root);
		listChildren(root, list);
		
		ArrayList sorted_list = new ArrayList();
		int gen = 0;
		while (list.size() > 0) {
			int n = list.size();
			for (int i = n - 1; i >= 0; i --) {
				OPeerNode node = (OPeerNode)list.get(i);
				if (node.m_Generation == gen) {
					list.remove(i);
					sorted_list.add(node);
				}
			}
			gen ++;
		}
		
		OPeerNode[] array = new OPeerNode[sorted_list.size()];
		sorted_list.toArray(array);
		return array;
	}
	
	/**
	 * Only nodes linked into the tree are found; waiting-list nodes are not.
	 */
	private OPeerNode findNode(String spotid) {
		OPeerNode[] nodelist = getBreathFirstList(m_RootNode);
		for (int i = 0; i < nodelist.length; i ++) {
			if (spotid.equals(nodelist[i].m_SpotID)) {
				return nodelist[i];
			}
		}
		return null;
	}
	
	/**
	 * Depth-first preorder; each child's generation is set from its parent's, so the root's
	 * generation must be set first.
	 */
	private void listChildren(OPeerNode node, ArrayList list) {
		for (int i = 0; i < node.m_ChildNodes.size(); i ++) {
			OPeerNode child = (OPeerNode)node.m_ChildNodes.get(i);
			child.m_Generation = node.m_Generation + 1;
			list.add(child);
			listChildren(child, list);
		}
	}

}
