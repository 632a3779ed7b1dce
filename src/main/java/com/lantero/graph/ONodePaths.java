/*
 * Array of node paths copied from a list, in list order.
 */
package com.lantero.graph;

import java.util.ArrayList;

public class ONodePaths
{
	public ONodePath[]			m_NodePaths;


	public ONodePaths(ArrayList<ONodePath> nodepaths)
	{
		m_NodePaths = new ONodePath[nodepaths.size()];
		nodepaths.toArray(m_NodePaths);
	}
}
