/*
 * Vertex of a directed graph: a name plus outgoing edges in m_Nodes, with flags and slots set by
 * other code; ONodeGraph sets m_Looping.
 */
package com.lantero.graph;

import com.lantero.nimble.OExp;

import java.util.ArrayList;

public class ONode 
{
	public String						m_Name;
	public ArrayList<ONode>				m_Nodes = new ArrayList<ONode>();
	public boolean						m_Looping;
	public OExp							m_Rep;
	public ArrayList<ONode>				m_LastGetNodes;
	public boolean						m_CanFree;
	public boolean						m_UseRegister;
	public int							m_Slot;
	public int							m_StoreType;
	public int							m_LabelID;

	
	public ONode(String name)
	{
		m_Name = name;
	}
	
	/**
	 * True when the name equals any given name; an empty array gives false.
	 */
	public boolean equalsName(String []names)
	{
		for (int i=0; i<names.length; ++i)
		{
			if (m_Name.equals(names[i]))
				return true;
		}
		
		return false;
	}

	/**
	 * Duplicate edges are kept; the path searches drop the repeated paths they cause.
	 */
	public void addEdge(ONode target)
	{
		m_Nodes.add(target);
	}
}
