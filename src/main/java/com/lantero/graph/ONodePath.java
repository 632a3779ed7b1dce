/*
 * Node sequence copied into an array; equalsPath is true only for a list of equal length holding
 * the same node objects in order.
 */
package com.lantero.graph;

import java.util.ArrayList;

public class ONodePath
{
	public ONode[]			m_Nodes;


	public ONodePath(ArrayList<ONode> path)
	{
		m_Nodes = new ONode[path.size()];
		path.toArray(m_Nodes);
	}
	
	public boolean equalsPath(ArrayList<ONode> path)
	{
		if (m_Nodes.length != path.size())
			return false;
		for (int i=0; i<m_Nodes.length; ++i)
		{
			if (m_Nodes[i] != path.get(i))
				return false;
		}
		
		return true;
	}
}
