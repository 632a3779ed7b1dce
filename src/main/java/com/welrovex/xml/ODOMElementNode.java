/*
 * Holds an element's attributes and children in two ordered lists and supplies the lookups,
 * inserts, removals and sibling steps that ODOMCursor calls. Each list is created on first insert
 * and read as empty while null. Name lookups return the first match, while sibling and position
 * lookups find a node by identity with a linear scan. Adding, inserting or setting a node points
 * its parent link at this element, while removing or replacing one leaves the old node's parent
 * link unchanged.
 */
package com.welrovex.xml;

import java.util.ArrayList;

public class ODOMElementNode extends ODOMNode
 {
 	/**
 	 * Attribute nodes in insertion order; null until the first addAttributeNode.
 	 */
 	ArrayList m_AttributeNodes;
 	/**
 	 * Child nodes of any type in list order; null until the first child is added or inserted.
 	 */
 	ArrayList m_ChildNodes;

 	public ODOMElementNode()
 	{
 		super( ODOMNode.TYPE_ELEMENT );
 	}
 	
 	public void addAttributeNode( ODOMNode node )
 	{
 		if( m_AttributeNodes == null )
 		{
 			m_AttributeNodes = new ArrayList();
 		}
 		
 		m_AttributeNodes.add( node );
 		node.m_ParentNode = this;
 	}

 	/**
 	 * Returns the first attribute with exactly this name, so a later duplicate added through
 	 * addAttributeNode is never found by name.
 	 */
 	public ODOMNode getAttributeNode( String name )
 	{
 		if( m_AttributeNodes == null )
 		{
 			return null;
 		}
 		
 		int n = m_AttributeNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_AttributeNodes.get( i );
 			if( node.m_Name.equals( name )  )
 			{
 				return node;
 			}
 		}
 		
 		return null;
 	}

 	/**
 	 * Finds attrib by identity, then returns its successor: for attributes a, b, c, b gives c and
 	 * c gives null. A node not in the list also gives null.
 	 */
 	public ODOMNode getNextAttributeNode( ODOMNode attrib )
 	{
 		if( m_AttributeNodes == null )
 		{
 			return null;
 		}
 		
 		int n = m_AttributeNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_AttributeNodes.get( i );
 			if( node == attrib  )
 			{
 				if( i < n - 1 )
 				{
 					return (ODOMNode)m_AttributeNodes.get( i + 1 );
 				}
 				else
 				{
 					return null;
 				}
 			}
 		}
 		
 		return null;
 	}

 	public ODOMNode getPreviousAttributeNode( ODOMNode attrib )
 	{
 		if( m_AttributeNodes == null )
 		{
 			return null;
 		}
 		
 		int n = m_AttributeNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_AttributeNodes.get( i );
 			if( node == attrib  )
 			{
 				if( i > 0 )
 				{
 					return (ODOMNode)m_AttributeNodes.get( i - 1 );
 				}
 				else
 				{
 					return null;
 				}
 			}
 		}
 		
 		return null;
 	}

 	/**
 	 * 0-based position of attrib by identity, or -1 when it is absent or there are no attributes.
 	 */
 	public int getAttributeOrder( ODOMNode attrib )
 	{
 		if( m_AttributeNodes == null )
 		{
 			return -1;
 		}
 		
 		int n = m_AttributeNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_AttributeNodes.get( i );
 			if( node == attrib  )
 			{
 				return i;
 			}
 		}
 		
 		return -1;
 	}

 	/**
 	 * With no list, any index gives null; with a list, an out-of-range index throws from
 	 * ArrayList.get.
 	 */
 	public ODOMNode getAttributeNode( int i )
 	{
 		if( m_AttributeNodes == null )
 		{
 			return null;
 		}
 		else
 		{
 			return (ODOMNode)m_AttributeNodes.get( i );
 		}
 	}

 	public int getAttributeCount()
 	{
 		if( m_AttributeNodes == null )
 		{
 			return 0;
 		}
 		else
 		{
 			return m_AttributeNodes.size();
 		}
 	}

 	/**
 	 * Removes only the first attribute with the name and returns it, or null if none matched; the
 	 * removed node keeps its parent link.
 	 */
 	public ODOMNode removeAttributeNode( String name )
 	{
 		if( m_AttributeNodes == null )
 		{
 			return null;
 		}
 		
 		int n = m_AttributeNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_AttributeNodes.get( i );
 			if( node.m_Name.equals( name ) )
 			{
 				m_AttributeNodes.remove( i );
 				return node;
 			}
 		}
 		
 		return null;
 	
 	}

 	public ODOMNode removeAttributeNode( int i )
 	{
 		if( m_AttributeNodes == null )
 		{
 			return null;
 		}
 		else
 		{ 		
 			return (ODOMNode)m_AttributeNodes.remove( i );
 		}
 	}

 	public void addChildNode( ODOMNode node )
 	{
 		if( m_ChildNodes == null )
 		{
 			m_ChildNodes = new ArrayList();
 		}
 		
 		m_ChildNodes.add( node );
 		node.m_ParentNode = this;
 	}

 	/**
 	 * pos ranges from 0 to the current child count; on an element with no children only 0 is
 	 * accepted.
 	 */
 	public void insertChildNode( int pos, ODOMNode node )
 	{
 		if( m_ChildNodes == null )
 		{
 			m_ChildNodes = new ArrayList();
 		}
 		
 		m_ChildNodes.add( pos, node );
 		node.m_ParentNode = this;
 	}

 	public int getChildCount()
 	{
 		if( m_ChildNodes == null )
 		{
 			return 0;
 		}
 		else
 		{
 			return m_ChildNodes.size();
 		}
 	}

 	public int getChildOrder( ODOMNode attrib )
 	{
 		if( m_ChildNodes == null )
 		{
 			return -1;
 		}
 		
 		int n = m_ChildNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_ChildNodes.get( i );
 			if( node == attrib  )
 			{
 				return i;
 			}
 		}
 		
 		return -1;
 	}

 	/**
 	 * Skips children whose m_Name is null, such as text nodes made by the cursor, so only named
 	 * children can match.
 	 */
 	public ODOMNode getChildNode( String name )
 	{
 		if( m_ChildNodes == null )
 		{
 			return null;
 		}
 		
 		int n = m_ChildNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_ChildNodes.get( i );
 			// text children have no name
 			if( node.m_Name != null && node.m_Name.equals( name ) )
 			{
 				return node;
 			}
 		}
 		
 		return null;
 	
 	}
 
 	public ODOMNode getChildNode( int i )
 	{
 		if( m_ChildNodes == null )
 		{
 			return null;
 		}
 		else
 		{ 		
 			return (ODOMNode)m_ChildNodes.get( i );
 		}
 	}

 	/**
 	 * ArrayList.set needs pos below the current size; the displaced node is not returned and keeps
 	 * its parent link.
 	 */
 	public void setChildNode( int pos,ODOMNode node  )
 	{
 		if( m_ChildNodes == null )
 		{
 			m_ChildNodes = new ArrayList();
 		}
 		
 		m_ChildNodes.set( pos, node );
 		node.m_ParentNode = this;
 	}

 	public ODOMNode getNextChildNode( ODOMNode attrib )
 	{
 		if( m_ChildNodes == null )
 		{
 			return null;
 		}
 		
 		int n = m_ChildNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_ChildNodes.get( i );
 			if( node == attrib  )
 			{
 				if( i < n - 1 )
 				{
 					return (ODOMNode)m_ChildNodes.get( i + 1 );
 				}
 				else
 				{
 					return null;
 				}
 			}
 		}
 		
 		return null;
 	}

 	public ODOMNode getPreviousChildNode( ODOMNode attrib )
 	{
 		if( m_ChildNodes == null )
 		{
 			return null;
 		}
 		
 		int n = m_ChildNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_ChildNodes.get( i );
 			if( node == attrib  )
 			{
 				if( i > 0 )
 				{
 					return (ODOMNode)m_ChildNodes.get( i - 1 );
 				}
 				else
 				{
 					return null;
 				}
 			}
 		}
 		
 		return null;
 	}

 	public ODOMNode removeChildNode( String name )
 	{
 		if( m_ChildNodes == null )
 		{
 			return null;
 		}
 		
 		int n = m_ChildNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_ChildNodes.get( i );
 			// text children have no name
 			if( node.m_Name != null && node.m_Name.equals( name ) )
 			{
 				m_ChildNodes.remove( i );
 				return node;
 			}
 		}
 		
 		return null;
 	
 	}

 	public ODOMNode removeChildNode( int i )
 	{
 		if( m_ChildNodes == null )
 		{
 			return null;
 		}
 		else
 		{ 		
 			return (ODOMNode)m_ChildNodes.remove( i );
 		}
 	}

 	/**
 	 * Removes by identity, so a copy with the same content is not removed.
 	 */
 	public ODOMNode removeChildNode( ODOMNode child )
 	{
 		if( m_ChildNodes == null )
 		{
 			return null;
 		}
 		
 		int n = m_ChildNodes.size();
 		for( int i=0;i<n;i++ )
 		{
 			ODOMNode node = (ODOMNode)m_ChildNodes.get( i );
 			if( node == child )
 			{
 				m_ChildNodes.remove( i );
 				return node;
 			}
 		}
 		
 		return null;
 	
 	}

 	/**
 	 * Copies the fields, then clones each attribute and child recursively and adds the copies
 	 * through addAttributeNode and addChildNode, which point them at the new element. The new
 	 * element itself keeps the source's parent link although none of that parent's lists holds it.
 	 */
 	@Override
 	public ODOMNode newClone()
 	{
 		ODOMElementNode node = new ODOMElementNode();
 		node.m_ParentNode = m_ParentNode;
 		node.m_Name = m_Name;
 		node.m_Value = m_Value;
 		if( m_AttributeNodes == null )
 		{
 			node.m_AttributeNodes = null;
 		}
 		else
 		{
 			int n = m_AttributeNodes.size();
 			for( int i=0;i<n;i++)
 			{
 				node.addAttributeNode( ((ODOMNode)m_AttributeNodes.get( i )).newClone() );
 			}
 		}
 		
 		if( m_ChildNodes == null )
 		{
 			node.m_ChildNodes = null;
 		}
 		else
 		{
 			int n = m_ChildNodes.size();
 			for( int i=0;i<n;i++)
 			{
 				node.addChildNode( ((ODOMNode)m_ChildNodes.get( i )).newClone() );
 			}
 		}
 		
 		return node;
 	}

}
