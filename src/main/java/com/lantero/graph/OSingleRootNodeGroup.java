package com.lantero.graph;

import java.util.ArrayList;

/**
 * Groups a call-graph node group with one root node. Containment between these groups is tested by
 * node identity.
 */
public class OSingleRootNodeGroup {

	public ONode 						m_RootNode;
	public ONodeGroup 					m_NodeGroup;
	public ArrayList<OSingleRootNodeGroup> m_ContainedBy;
	public OSingleRootNodeGroup 		m_Parent;
	public ArrayList<OSingleRootNodeGroup> m_Children;
	
	public OSingleRootNodeGroup(ONode rootnode, ONodeGroup nodegroup)
	{
		m_Children = new ArrayList<OSingleRootNodeGroup>();
		
		m_RootNode = rootnode;
		m_NodeGroup = nodegroup;
	}
		
	/**
	 * The result replaces any earlier containers. If singleroots holds this object and its group
	 * is non-null, it counts as its own container.
	 */
	public void computeContainers(ArrayList<OSingleRootNodeGroup> singleroots)
	{
		m_ContainedBy = new ArrayList<OSingleRootNodeGroup>();
		
		for (int i = 0, n = singleroots.size(); i < n; i++)
		{
			OSingleRootNodeGroup singleroot = singleroots.get(i);
			if (isContainedBy(singleroot))
			{
				m_ContainedBy.add(singleroot);
			}
		}
	}

	/**
	 * This is a subset test by reference. A group with zero nodes is contained by any non-null
	 * group.
	 */
	private boolean isContainedBy(OSingleRootNodeGroup nodegroup)
	{
		if(m_NodeGroup == null)
		{
			/*
			 * I have no group: I am contained if my root node is in nodegroup's group
			 */			
			if (nodegroup.m_NodeGroup == null)
			{
				/*
				 * I'm in an empty group, so I am not contained
				 */
				return false;
			}
			else
			{
				// With no group of my own, only my root node has to appear in the other group.
				for (int i = 0, n = nodegroup.m_NodeGroup.m_Nodes.length; i < n; i++)
				{
					if (nodegroup.m_NodeGroup.m_Nodes[i] == m_RootNode)
						return true;
				}
				return false;
			}
		}
		else
		{
			
			if (nodegroup.m_NodeGroup == null)
			{
				/*
				 * I am in a group, and it's not empty, so I am not contained by an empty group
				 */
				return false;
			}
			
			/*
			 * every node of my group must also be in nodegroup's group
			 */
			for (int i = 0, n = m_NodeGroup.m_Nodes.length; i < n; i++)
			{
				ONode mynode = m_NodeGroup.m_Nodes[i];
				boolean found = false;
				for (int j = 0, m = nodegroup.m_NodeGroup.m_Nodes.length; j < m; j++)
				{
					if (nodegroup.m_NodeGroup.m_Nodes[j] == mynode)
					{
						found = true;
						break;
					}
				}
				if (!found)
					return false;
			}
			return true;
		}
	}
	
	/**
	 * Needs computeContainers first, because m_ContainedBy starts out null.
	 */
	public boolean hasNoContainer()
	{
		return m_ContainedBy.size() == 0;
	}
	
	/**
	 * Also true when there are no containers.
	 */
	public boolean hasAllContainers(ArrayList<OSingleRootNodeGroup> all_containers)
	{
		int count = 0;
		for (int i = 0, n = m_ContainedBy.size(); i < n; i++)
		{
			OSingleRootNodeGroup container = m_ContainedBy.get(i);
			if (all_containers.contains(container))
				count++;
		}
		return count == m_ContainedBy.size();
	}
	
	/**
	 * Scans from the end, so the container added last to all_containers wins. Sets m_Parent only
	 * on a match and leaves it unchanged when returning null.
	 */
	public OSingleRootNodeGroup getLastContainer(ArrayList<OSingleRootNodeGroup> all_containers)
	{
		for (int i = all_containers.size() - 1; i >= 0; i--)
		{
			OSingleRootNodeGroup container = all_containers.get(i);
			if (m_ContainedBy.contains(container))
			{
				m_Parent = container;
				return container;
			}
		}
		return null;
	}
	
	public void addChild(OSingleRootNodeGroup child)
	{
		m_Children.add(child);
	}

}
