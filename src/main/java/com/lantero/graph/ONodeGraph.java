/*
 * Analyses a directed graph of ONode objects whose edges are each node's m_Nodes list.
 * groupLoopingNodes lists every simple cycle through each node, flags nodes that lie on one, and
 * gathers each not-yet-grouped node with the looping nodes on its cycles. getSingleRootNodeGroups
 * then finds each group's single entry node and arranges the results into a containment tree,
 * running the grouping first if it has not been done. listForwardPaths and listConnectPaths
 * enumerate simple paths from a start node; all searches are exhaustive depth-first walks, so
 * their cost can grow exponentially with graph size.
 */
package com.lantero.graph;

import java.util.ArrayList;
import java.util.HashMap;

public class ONodeGraph
{
	ArrayList<ONode>					m_Nodes;
	/**
	 * Cycle paths per looping node, rebuilt by each groupLoopingNodes call.
	 */
	HashMap<ONode,ONodePaths>			m_AllLoopPaths = null;
	ONodeGroup[]						m_LoopingNodeGroups = null;


	public ONodeGraph(ArrayList<ONode> nodes)
	{
		// Copies the list so later changes to the caller's list do not alter the node set; null
		// gives an empty graph.
		m_Nodes = new ArrayList<ONode>();
		if (nodes != null)
			m_Nodes.addAll(nodes);
	}

	public ONodeGroup[] groupLoopingNodes()
	{
		m_AllLoopPaths = new HashMap<ONode,ONodePaths>();
		ArrayList<ONodeGroup> node_groups = new ArrayList<ONodeGroup>();

		// Must run first, since it fills m_AllLoopPaths, which findLoopNodeGroup reads.
		markAllLoopNodes();
		
		int n = m_Nodes.size();
		for (int i=0; i<n; ++i)
		{
			ONode node = m_Nodes.get(i);
			int m = node_groups.size();
			boolean grouped = false;
			for (int j=0; j<m; ++j)
			{
				if (node_groups.get(j).hasNode(node))
				{
					grouped = true;
					break;
				}
			}
			// A node already taken into an earlier group seeds no new one, so seeds are picked in
			// list order.
			if (grouped)
				continue;
			node_groups.add(findLoopNodeGroup(node));
		}

		m_LoopingNodeGroups = new ONodeGroup[node_groups.size()];
		// The array has exactly the list's size, so toArray fills it and returns the same array
		// cached in the field.
		return node_groups.toArray(m_LoopingNodeGroups);
	}
	
	/**
	 * Resets m_Looping on every node, true only when at least one cycle passes through it.
	 */
	private void markAllLoopNodes()
	{
		int n = m_Nodes.size();
		for (int i=0; i<n; ++i)
		{
			ONode node = m_Nodes.get(i);
			ONodePaths paths = listLoopPaths(node);
			if (paths != null)
			{
				node.m_Looping = true;
				m_AllLoopPaths.put(node,paths);
			}
			else
			{
				node.m_Looping = false;
			}
		}
	}

	/**
	 * Returns null rather than an empty set when no cycle passes through the node.
	 */
	private ONodePaths listLoopPaths(ONode node)
	{
		ArrayList<ONodePath> paths = new ArrayList<ONodePath>();
		ArrayList<ONode> current_path = new ArrayList<ONode>();
		current_path.add(node);
		
		doListLoopPaths(current_path, paths);
		if (paths.size() > 0)
		{
			ONodePaths nodelooppaths = new ONodePaths(paths);
			return nodelooppaths;
		}
		
		return null;
	}

	/**
	 * Extends current_path in place and removes the added node on return. An edge back to the
	 * first node records the path without repeating that node; nodes already on the path are
	 * skipped, so every recorded cycle is simple. Example: edges A→B, B→A, B→C, C→A give [A,B] and
	 * [A,B,C] from A.
	 */
	private void doListLoopPaths(ArrayList<ONode> current_path, ArrayList<ONodePath> paths)
	{
		ONode home_node = current_path.get(0);
		ONode current_node = current_path.get(current_path.size()-1);
		int n = current_node.m_Nodes.size ();
		for (int i = 0; i<n; ++i)
		{
			ONode next_node = current_node.m_Nodes.get(i);
			if (home_node == next_node)
			{
				// Duplicate edges would otherwise record the same cycle twice.
				if (!hasPath(paths,current_path))
				{
					ONodePath looppath = new ONodePath(current_path);
					paths.add(looppath);
				}
			}
			else
			{
				if(!hasNode(current_path,next_node))
				{
					current_path.add(next_node);
					doListLoopPaths(current_path, paths);
					current_path.remove(current_path.size()-1);
				}
			}
		}
	}
	
	private boolean hasPath(ArrayList<ONodePath> paths, ArrayList<ONode> current_path)
	{
		int n = paths.size();
		for (int i=0; i<n; ++i)
		{
			ONodePath nodepath = paths.get(i);
			if (nodepath.equalsPath(current_path))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Compares by identity, not by name.
	 */
	private boolean hasNode(ArrayList<ONode> path, ONode node)
	{
		int n = path.size();
		for (int i=0; i<n; ++i)
		{
			if (path.get(i) == node)
				return true;
		}
		
		return false;
	}

	/**
	 * The group is the seed plus every looping node on any cycle through it, each taken once.
	 */
	private ONodeGroup findLoopNodeGroup(ONode seednode)
	{
		ArrayList<ONode> nodes = new ArrayList<ONode>();
		nodes.add(seednode);

		ONodePaths looppaths = m_AllLoopPaths.get(seednode);
		if (looppaths == null)
			return new ONodeGroup(nodes);  // not a looping node, so it forms a group of its own
		int n = looppaths.m_NodePaths.length;
		for (int i=0; i<n; ++i)
		{
			ONodePath path = looppaths.m_NodePaths[i];
			for(int j=0; j<path.m_Nodes.length; ++j)
			{
				ONode node = path.m_Nodes[j];
				if (!node.m_Looping)
					continue;
				if(!nodes.contains(node))
					nodes.add(node);
			}
		}

		// The group copies the node list, so it is built once the list is complete
		ONodeGroup group = new ONodeGroup(nodes);
		return group;
	}
	
	public OSingleRootNodeGroup[] getSingleRootNodeGroups()
	{
		if (m_LoopingNodeGroups == null)
			groupLoopingNodes();
		ArrayList<OSingleRootNodeGroup> singleroots = new ArrayList<OSingleRootNodeGroup>();
		for (int i=0; i<m_LoopingNodeGroups.length; ++i)
		{
			ONodeGroup nodegroup = m_LoopingNodeGroups[i];
			// A group without a single entry node is split, each of its nodes becoming its own
			// root with no group.
			ONode root = getRoot(nodegroup);
			if(root != null)
				singleroots.add(new OSingleRootNodeGroup(root,nodegroup));
			else
			{
				for (int j=0; j<nodegroup.m_Nodes.length; ++j)
					singleroots.add(new OSingleRootNodeGroup(nodegroup.m_Nodes[j],null));
			}
		}
		
		//Find the parents of each of the looping node groups.
		int n = singleroots.size();
		for (int i=0; i<n; ++i)
		{
			OSingleRootNodeGroup singleroot = singleroots.get(i);
			singleroot.computeContainers(singleroots);
		}
		
		//Build the tree from the top down including adding all children.
		ArrayList<OSingleRootNodeGroup> topcontainers = new ArrayList<OSingleRootNodeGroup>();
		ArrayList<OSingleRootNodeGroup> allcontainers = new ArrayList<OSingleRootNodeGroup>();
		for (int i=0; i<n; ++i)
		{
			OSingleRootNodeGroup singleroot = singleroots.get(i);
			if (singleroot.hasNoContainer())
			{
				allcontainers.add(singleroot);
				topcontainers.add(singleroot);
			}
		}
		// Repeated passes place an entry once all its containers are placed and attach it to the
		// container getLastContainer picks; an entry placed early in a pass can let later ones in
		// the same pass be placed.
		while(allcontainers.size() < singleroots.size())
		{
			for (int i=0; i<n; ++i)
			{
				OSingleRootNodeGroup singleroot = singleroots.get(i);
				if(!allcontainers.contains(singleroot) && singleroot.hasAllContainers(allcontainers))
				{
					allcontainers.add(singleroot);
					OSingleRootNodeGroup container = singleroot.getLastContainer(allcontainers);
					container.addChild(singleroot);
				}
			}
		}
		
		// Only top-level entries are returned; the rest hang below them as children.
		OSingleRootNodeGroup[] groups = new OSingleRootNodeGroup[topcontainers.size()];
		topcontainers.toArray(groups);
		
		return groups;
	}
	
	/**
	 * Finds the one node of the group entered by an edge from outside it; several such nodes, or
	 * none, give null. Example: group {A,B} with X→A and Y→A gives A, while X→A and Y→B gives
	 * null. A one-node group returns its node without checking.
	 */
	public ONode getRoot(ONodeGroup nodegroup)
	{
		ONode root = null;
		if (nodegroup.m_Nodes.length == 1)
			return nodegroup.m_Nodes[0];
		int n = m_Nodes.size();
		for (int i=0; i<n; ++i)
		{
			ONode node = m_Nodes.get(i);
			if (!nodegroup.hasNode(node))
			{
				int m = node.m_Nodes.size();
				for (int j=0; j<m; ++j)
				{
					ONode reach = node.m_Nodes.get(j);
					if (nodegroup.hasNode(reach))
					{
						if (root == null)
							root = reach;
						else if (root != reach)
							return null;
					}
				}
			}
					
		}
		
		return root;
	}

	/**
	 * Always returns a set, empty when nothing is found.
	 */
	public ONodePaths listForwardPaths(ONode node, String []terminal_node_names)
	{
		ArrayList<ONodePath> paths = new ArrayList<ONodePath>();
		ArrayList<ONode> current_path = new ArrayList<ONode>();
		current_path.add(node);

		doListForwardPaths(current_path, paths, terminal_node_names);
		ONodePaths nodepaths = new ONodePaths(paths);
		
		return nodepaths;
	}
	
	/**
	 * Records a path when an edge returns to the start, with the start repeated at the end, or
	 * reaches a node whose name is a terminal name; the walk stops at such a node instead of
	 * passing through it. Paths are cloned before recording because current_path keeps changing.
	 * Example: A→B, B→T with terminal T gives [A,B,T].
	 */
	private void doListForwardPaths(ArrayList<ONode> current_path, ArrayList<ONodePath> paths, String []terminal_node_names)
	{
		ONode home_node = current_path.get(0);
		ONode current_node = current_path.get(current_path.size()-1);
		int n = current_node.m_Nodes.size ();
		for (int i = 0; i<n; ++i)
		{
			ONode next_node = current_node.m_Nodes.get(i);
			if (home_node == next_node)
			{
				ArrayList<ONode> clone_path = new ArrayList<ONode>();
				clone_path.addAll(current_path);
				clone_path.add(home_node);
				if (!hasPath(paths,clone_path))
				{
					ONodePath looppath = new ONodePath(clone_path);
					paths.add(looppath);
				}
			}
			else
			{
				if(next_node.equalsName(terminal_node_names))
				{
					ArrayList<ONode> clone_path = new ArrayList<ONode>();
					clone_path.addAll(current_path);
					clone_path.add(next_node);
					if (!hasPath(paths,clone_path))
					{
						ONodePath looppath = new ONodePath(clone_path);
						paths.add(looppath);
					}
					continue;
				}
				if(!hasNode(current_path,next_node))
				{
					current_path.add(next_node);
					doListForwardPaths(current_path, paths, terminal_node_names);
					current_path.remove(current_path.size()-1);
				}
			}
		}
	}

	/**
	 * Lists every simple path from home to destination, both ends included; if home is the
	 * destination the paths are cycles through it, so A→B, B→A gives [A,B,A].
	 */
	public ONodePaths listConnectPaths(ONode home, ONode destination)
	{
		ArrayList<ONodePath> paths = new ArrayList<ONodePath>();
		ArrayList<ONode> current_path = new ArrayList<ONode>();
		current_path.add(home);

		doListConnectPaths(current_path, paths, destination);
		ONodePaths nodepaths = new ONodePaths(paths);
		
		return nodepaths;
	}

	private void doListConnectPaths(ArrayList<ONode> current_path, ArrayList<ONodePath> paths, ONode destination)
	{
		ONode current_node = current_path.get(current_path.size()-1);
		int n = current_node.m_Nodes.size ();
		for (int i = 0; i<n; ++i)
		{
			ONode next_node = current_node.m_Nodes.get(i);
			if (next_node == destination)
			{
				ArrayList<ONode> clone_path = new ArrayList<ONode>();
				clone_path.addAll(current_path);
				clone_path.add(next_node);
				if (!hasPath(paths,clone_path))
				{
					ONodePath connectpath = new ONodePath(clone_path);
					paths.add(connectpath);
				}
			}
			else
			{
				if (!hasNode(current_path,next_node))
				{
					current_path.add(next_node);
					doListConnectPaths(current_path, paths, destination);
					current_path.remove(current_path.size()-1);
				}
			}
		}
	}
}
