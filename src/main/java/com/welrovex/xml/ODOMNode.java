/*
 * Base node of the ODOM tree: a type code, optional name and value, and a link to the owning
 * element; attributes and text use it directly, elements use ODOMElementNode.
 */
package com.welrovex.xml;

public class ODOMNode
{
	static public final int TYPE_TEXT = 3;
	static public final int TYPE_COMMENT = 8;
	static public final int TYPE_PI = 7;
	
	static public final int TYPE_ELEMENT = 1;
	static public final int TYPE_ATTRIBUTE = 2;
		
	int m_Type;
	int m_SchemaType;
	ODOMElementNode m_ParentNode;
	String m_Name;
	String m_Value;
	
   	public ODOMNode( int type )
   	{
   		m_Type = type;
   	}
   	
   	/**
   	 * Shallow copy of type, name, value and parent link; m_SchemaType is not copied.
   	 */
   	public ODOMNode newClone()
   	{
   		 ODOMNode node = new ODOMNode( m_Type );
   		 node.m_ParentNode = m_ParentNode;
   		 node.m_Name = m_Name;
   		 node.m_Value = m_Value;
  		 return node;
   	}

   	public String getNamespaceURI()
   	{
   		return "";
   	}
	
}
