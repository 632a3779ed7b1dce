/*
 * Fixed set of nodes copied from a list into an array and tested by identity; getNodes returns
 * that array itself.
 */
package com.lantero.graph;

import java.util.ArrayList;

public class ONodeGroup
{
	ONode[]				m_Nodes;


	public ONodeGroup(ArrayList<ONode> nodes)
	{
		m_Nodes = new ONode[nodes.size()];
		nodes.toArray(m_Nodes);
	}
	
	public boolean hasNode(ONode node)
	{
		for (int i=0; i<m_Nodes.length; ++i)
		{
			if (m_Nodes[i] == node)
				return true;
		}
		
		return false;
	}
	
	public ONode[] getNodes()
	{
		return m_Nodes;
	}
}
