/*
 * Implements XMLCursor over a tree of ODOMNode and ODOMElementNode objects by holding one node
 * reference, m_Node, and either moving it or reading and changing the node it points at. The
 * goto... methods replace m_Node in place, while their get... counterparts return a new cursor on
 * the target and leave this one where it was; either can end up on null, which isNull reports.
 * Edits go through the owning ODOMElementNode's attribute and child lists, and every method taking
 * a source cursor inserts a copy from newClone rather than the source node itself. Integer name
 * ids are turned into strings through XMLNameSpaceManager before any lookup.
 */
package com.welrovex.xml;

import com.welrovex.system.CharBuffer;
import com.welrovex.system.URITable;

/**
 * XMLCursor sub class for the ODOM system
 * 
 */
public class ODOMCursor extends XMLCursor
{
    /**
     * Node the cursor stands on; null for an empty cursor. Other cursors may hold the same node,
     * so edits made through one are seen by all of them.
     */
    ODOMNode m_Node;
    
    public ODOMCursor()
    {
    }
    
    public ODOMCursor(ODOMNode node)
    {
        m_Node = node;
    }
    
    
    /**
     * Throws XMLException with no detail both for an empty cursor and for a non-element node, so
     * callers cannot tell the two apart; used before casting m_Node to ODOMElementNode.
     */
    private void assertElement() throws Exception
    {
        if( m_Node == null )
        {
            throw new XMLException();
        }
        
        if( m_Node.m_Type != ODOMNode.TYPE_ELEMENT )
        {
            throw new XMLException();
        }
    }

    /**
     * Same check as assertElement but requires an attribute node, guarding the methods that read
     * m_Name or m_Value as an attribute.
     */
    private void assertAttribute() throws Exception
    {
        if( m_Node == null )
        {
            throw new XMLException();
        }
        
        if( m_Node.m_Type != ODOMNode.TYPE_ATTRIBUTE )
        {
            throw new XMLException();
        }
    }
    
    /**
     * Appends a copy made by newClone, so the source tree is left untouched and later edits to
     * either side stay separate.
     */
    @Override
    public void appendChild( XMLCursor clone_source ) throws Exception
    {
        ((ODOMElementNode)m_Node).addChildNode( ((ODOMCursor)clone_source).m_Node.newClone() );        
    }

    /**
     * The new element starts with no attributes or children; addChildNode puts it last and points
     * its parent link at this element.
     */
    @Override
    public void appendChildElement( String element ) throws Exception
    {
        ODOMElementNode element_node = new ODOMElementNode();
        element_node.m_Name = element;
        ((ODOMElementNode)m_Node).addChildNode( element_node );
    }

    @Override
    public void appendChildText( String text ) throws Exception
    {
        ODOMNode text_node = new ODOMNode( ODOMNode.TYPE_TEXT );
        text_node.m_Value = text;
        ((ODOMElementNode)m_Node).addChildNode( text_node );
    }

    @Override
    public void copyCursor( XMLCursor cursor ) throws Exception
    {
        m_Node = ((ODOMCursor)cursor).m_Node;
    }

    /**
     * Converts the global id to a name and removes the first attribute with that name; if none
     * matches, nothing changes.
     */
    @Override
    public void deleteAttribute( int nameid ) throws Exception
    {
        assertElement();
        String name = XMLNameSpaceManager.getInstance().getNameFromGlobalID( nameid );
        ((ODOMElementNode)m_Node).removeAttributeNode( name );
    }

    @Override
    public void deleteChild( int i ) throws Exception
    {
        assertElement();
        ((ODOMElementNode)m_Node).removeChildNode( i );
    }

    /**
     * Detaches the element from its parent's child list; the cursor stays on the removed node, and
     * a node without a parent, such as the root, is left as is.
     */
    @Override
    public void deleteElement() throws Exception
    {
        assertElement();
        if( m_Node.m_ParentNode != null )
        {
            m_Node.m_ParentNode.removeChildNode( m_Node );
        }
    }

    /**
     * When no attribute has the name, the returned cursor wraps null rather than throwing, so test
     * it with isNull.
     */
    @Override
    public XMLCursor getAttributeByNameID( int nameid ) throws Exception
    {
        assertElement();
        String name = XMLNameSpaceManager.getInstance().getNameFromGlobalID( nameid );
        ODOMNode node = ((ODOMElementNode)m_Node).getAttributeNode( name );
        return new ODOMCursor( node );
    }

    /**
     * Index i is a position in insertion order; an element without attributes yields a cursor on
     * null, while an out-of-range index on a non-empty list throws from ArrayList.get.
     */
    @Override
    public XMLCursor getAttributeByOrder( int i ) throws Exception
    {
        assertElement();
        ODOMNode node = ((ODOMElementNode)m_Node).getAttributeNode( i );
        return new ODOMCursor( node );
    }

    @Override
    public int getAttributeCount() throws Exception
    {
        assertElement();
        return ((ODOMElementNode)m_Node).getAttributeCount();
    }

    /**
     * Packs the namespace id and a name id into one int: with a namespace id of 2 and ns.addName
     * returning 5, the result is 2*65536+5 = 131077. The two parts stay separable only while the
     * name id is below 65536.
     */
    @Override
    public int getAttributeNameID() throws Exception
    {
        assertAttribute();
        String localname = m_Node.m_Name;
        // getURITable returns null in this class, so unless a subclass overrides it the default
        // namespace branch is taken and the node's namespace URI is not consulted.
        URITable uritable = getURITable();
        int uriid = 0;
        XMLNameSpace ns;
        if( uritable != null )
        {
            uriid = uritable.getURIID( m_Node.getNamespaceURI() );
            ns = uritable.getXMLNameSpace( uriid );
        }
        else
        {
            uriid = XMLNameSpaceManager.NSID_DEFAULT;
            ns = XMLNameSpaceManager.getInstance().getNameSpace( XMLNameSpaceManager.NSID_DEFAULT );
        }
        
        // namespace id in the high 16 bits, local name id in the low bits
        return ( uriid << 16 ) + ns.addName( localname );
    }

    @Override
    public String getAttributeNameString() throws Exception
    {
        assertAttribute();
        return m_Node.m_Name;
    }

    /**
     * Schema information is not kept by the cursor; both schema getters report 0 and the schema
     * setters below do nothing.
     */
    @Override
    public int getAttributeSchemaType() throws Exception
    {
        return 0;
    }

    @Override
    public int getAttributeSchemaValue() throws Exception
    {
        return 0;
    }

    /**
     * Returns null both for a missing attribute and for one whose stored value is null.
     */
    @Override
    public String getAttributeStringValue( int nameid ) throws Exception
    {
        assertElement();
        String name = XMLNameSpaceManager.getInstance().getNameFromGlobalID( nameid );
        ODOMNode node = ((ODOMElementNode)m_Node).getAttributeNode( name );
        if( node == null )
        {
            return null;
        }
        else
        {
            return node.m_Value;
        }
    }
    
    @Override
    public String getAttributeStringValue( String name ) throws Exception
    {
        assertElement();
        ODOMNode node = ((ODOMElementNode)m_Node).getAttributeNode( name );
        if( node == null )
        {
            return null;
        }
        else
        {
            return node.m_Value;
        }
    }

    /**
     * Needs the cursor on an attribute node, unlike the two overloads above, which read from an
     * element.
     */
    @Override
    public String getAttributeStringValue() throws Exception
    {
        assertAttribute();
        return m_Node.m_Value;
    }

    /**
     * The cast needs an element; an element without children gives a cursor on null.
     */
    @Override
    public XMLCursor getChild( int i ) throws Exception
    {
        ODOMNode node = ((ODOMElementNode)m_Node).getChildNode( i );
        return new ODOMCursor( node  );
    }

    /**
     * Unlike newClone, shares the node, so the result is an independent position in the same tree.
     */
    @Override
    public XMLCursor getCopy() throws Exception
    {
        return new ODOMCursor( m_Node ); 
    }

    @Override
    public int getChildCount() throws Exception
    {
        return ((ODOMElementNode)m_Node).getChildCount();
    }

    /**
     * Same packing as getAttributeNameID, applied to an element's name: namespace id shifted 16
     * bits left plus the name id from ns.addName.
     */
    @Override
    public int getElementNameID() throws Exception
    {
        assertElement();
        String localname = m_Node.m_Name;
        URITable uritable = getURITable();
        int uriid = 0;
        XMLNameSpace ns;
        if( uritable != null )
        {
            uriid = uritable.getURIID( m_Node.getNamespaceURI() );
            ns = uritable.getXMLNameSpace( uriid );
        }
        else
        {
            uriid = XMLNameSpaceManager.NSID_DEFAULT;
            ns = XMLNameSpaceManager.getInstance().getNameSpace( XMLNameSpaceManager.NSID_DEFAULT );
        }
        
        // namespace id in the high 16 bits, local name id in the low bits
        return ( uriid << 16 ) + ns.addName( localname );
    }

    @Override
    public String getElementNameString() throws Exception
    {
        assertElement();
        return m_Node.m_Name;
    }

    @Override
    public int getElementSchemaType() throws Exception
    {
        return 0;
    }

    @Override
    public int getElementSchemaValue() throws Exception
    {
        return 0;
    }

    /**
     * Reads child 0 whatever its type: for <a>x<b/>y</a> only "x" is returned, and if the first
     * child is an element its own m_Value is returned. No children gives null.
     */
    @Override
    public String getElementStringValue() throws Exception
    {
        assertElement();
        if( ((ODOMElementNode)m_Node).getChildCount() > 0 )
        {
            ODOMNode text_node = ((ODOMElementNode)m_Node).getChildNode( 0 );
            return text_node.m_Value;            
        }
        else
        {
            return null;
        }
    }

    /**
     * Counts ancestors by following parent links: the root gives 0, a child of the root 1, a
     * grandchild 2, and an empty cursor -1. An attribute counts its owner element as a parent.
     */
    @Override
    public int getLevel() throws Exception
    {
        if( m_Node == null )
        {
            return -1;
        }
        
        int n = 0;
        ODOMNode node =  m_Node.m_ParentNode;
        while( node != null )
        {
            n++;
            node = node.m_ParentNode;
        }
        
        return n;
    }

    /**
     * Attributes step through the owner's attribute list and other nodes through its child list,
     * each found by identity. The node must have a parent; past either end the result wraps null.
     */
    @Override
    public XMLCursor getNextSibling() throws Exception
    {
        if( m_Node.m_Type == ODOMNode.TYPE_ATTRIBUTE )
        {
            ODOMNode node = m_Node.m_ParentNode.getNextAttributeNode( m_Node );
            return new ODOMCursor( node );
        }
        else
        {
            ODOMNode node = m_Node.m_ParentNode.getNextChildNode( m_Node );
            return new ODOMCursor( node );            
        }
    }

    @Override
    public int getNodeType() throws Exception
    {
        return m_Node.m_Type;
    }

    @Override
    public XMLCursor getParent() throws Exception
    {
        return new ODOMCursor( m_Node.m_ParentNode );
    }

    @Override
    public XMLCursor getPreviousSibling() throws Exception
    {
        if( m_Node.m_Type == ODOMNode.TYPE_ATTRIBUTE )
        {
            ODOMNode node = m_Node.m_ParentNode.getPreviousAttributeNode( m_Node );
            return new ODOMCursor( node );
        }
        else
        {
            ODOMNode node = m_Node.m_ParentNode.getPreviousChildNode( m_Node );
            return new ODOMCursor( node );            
        }
    }

    /**
     * 0-based position in the parent's attribute or child list, or -1 when that list does not hold
     * the node, as for a clone whose parent link was copied.
     */
    @Override
    public int getSiblingOrder() throws Exception
    {
        if( m_Node.m_Type == ODOMNode.TYPE_ATTRIBUTE )
        {
            return m_Node.m_ParentNode.getAttributeOrder( m_Node );
        }
        else
        {
            return m_Node.m_ParentNode.getChildOrder( m_Node );            
        }
    }

    /**
     * Elements report the value of their first child, other nodes their own m_Value; an element
     * with no children falls to the else branch and reports its own m_Value.
     */
    @Override
    public String getStringValue() throws Exception
    {
        if( m_Node.m_Type == ODOMNode.TYPE_ELEMENT && ((ODOMElementNode)m_Node).getChildCount() > 0 )
        {
            ODOMNode node = ((ODOMElementNode)m_Node).getChildNode( 0 );
            return node.m_Value;
        }
        else
        {
            return m_Node.m_Value;
        }
    }

    @Override
    public String getTextStringValue() throws Exception
    {
        return m_Node.m_Value;
    }

    @Override
    public URITable getURITable() throws Exception
    {
        return null;
    }

    /**
     * Moves onto the named attribute, or leaves the cursor empty if the element has none by that
     * name.
     */
    @Override
    public void gotoAttributeByNameID( int nameid ) throws Exception
    {
        assertElement();
        String name = XMLNameSpaceManager.getInstance().getNameFromGlobalID( nameid );
        m_Node = ((ODOMElementNode)m_Node).getAttributeNode( name );
    }

    @Override
    public void gotoAttributeByOrder( int i ) throws Exception
    {
        assertElement();
        ODOMNode node = ((ODOMElementNode)m_Node).getAttributeNode( i );
        m_Node = node;
    }

    @Override
    public void gotoChild( int i ) throws Exception
    {
        ODOMNode node = ((ODOMElementNode)m_Node).getChildNode( i );
        m_Node = node;
    }

    /**
     * Climbs parent links until a node has none; the cursor must not be empty. A clone whose
     * parent link was copied climbs into the source's tree.
     */
    @Override
    public void gotoDocumentRoot() throws Exception
    {
        while( m_Node.m_ParentNode != null )
        {
            m_Node = m_Node.m_ParentNode; 
        }
    }

    /**
     * Same list choice as getNextSibling, but moves this cursor; at the last sibling it becomes
     * empty.
     */
    @Override
    public void gotoNextSibling() throws Exception
    {
        if( m_Node.m_Type == ODOMNode.TYPE_ATTRIBUTE )
        {
            ODOMNode node = m_Node.m_ParentNode.getNextAttributeNode( m_Node );
            m_Node = node;
        }
        else
        {
            ODOMNode node = m_Node.m_ParentNode.getNextChildNode( m_Node );
            m_Node = node;
        }        
    }

    @Override
    public void gotoParent() throws Exception
    {
        m_Node = m_Node.m_ParentNode;
    }

    @Override
    public void gotoPreviousSibling() throws Exception
    {
        if( m_Node.m_Type == ODOMNode.TYPE_ATTRIBUTE )
        {
            ODOMNode node = m_Node.m_ParentNode.getPreviousAttributeNode( m_Node );
            m_Node = node;
        }
        else
        {
            ODOMNode node = m_Node.m_ParentNode.getPreviousChildNode( m_Node );
            m_Node = node;
        }
    }

    /**
     * Linear search by exact name; the cursor must be on an element, as the cast is unchecked
     * here.
     */
    @Override
    public boolean hasAttribute( String name ) throws Exception
    {
        ODOMNode node = ((ODOMElementNode)m_Node).getAttributeNode( name );
        return node != null;
    }

    @Override
    public boolean hasAttribute( int nameid ) throws Exception
    {
        String name = XMLNameSpaceManager.getInstance().getNameFromGlobalID( nameid );
        ODOMNode node = ((ODOMElementNode)m_Node).getAttributeNode( name );
        return node != null;
    }

    @Override
    public boolean hasNextSibling() throws Exception
    {
        if( m_Node.m_Type == ODOMNode.TYPE_ATTRIBUTE )
        {
            ODOMNode node = m_Node.m_ParentNode.getNextAttributeNode( m_Node );
            return node != null;
        }
        else
        {
            ODOMNode node = m_Node.m_ParentNode.getNextChildNode( m_Node );
            return node != null;
        }        
    }

    @Override
    public boolean hasParent() throws Exception
    {
        return m_Node.m_ParentNode != null;
    }

    @Override
    public boolean hasPreviousSibling() throws Exception
    {
        if( m_Node.m_Type == ODOMNode.TYPE_ATTRIBUTE )
        {
            ODOMNode node = m_Node.m_ParentNode.getPreviousAttributeNode( m_Node );
            return node != null;
        }
        else
        {
            ODOMNode node = m_Node.m_ParentNode.getPreviousChildNode( m_Node );
            return node != null;
        }        
    }

    /**
     * Inserts a copy at index pos, shifting later children right; pos may equal the child count to
     * append, and ArrayList rejects any larger value.
     */
    @Override
    public void insertChild( int pos, XMLCursor clone_source ) throws Exception
    {
        ((ODOMElementNode)m_Node).insertChildNode( pos, ((ODOMCursor)clone_source).m_Node.newClone() );        
    }

    @Override
    public void insertChildElement( int pos, String element ) throws Exception
    {
        ODOMElementNode element_node = new ODOMElementNode();
        element_node.m_Name = element;
        ((ODOMElementNode)m_Node).insertChildNode( pos, element_node );
    }

    @Override
    public void insertChildText( int pos, String text) throws Exception
    {
        ODOMNode text_node = new ODOMNode( ODOMNode.TYPE_TEXT );
        text_node.m_Value = text;
        ((ODOMElementNode)m_Node).insertChildNode( pos, text_node);
    }

    /**
     * Adds a copy as the next sibling: if this node sits at index 2 of its parent, the copy goes
     * to index 3. If the parent's list lacks this node, getChildOrder gives -1 and the copy lands
     * at index 0. The cursor stays on the original node.
     */
    @Override
    public void insertElement( XMLCursor clone_source ) throws Exception
    {
        ODOMNode element_node = ((ODOMCursor)clone_source).m_Node.newClone();
        
        // insert after self
        int pos = m_Node.m_ParentNode.getChildOrder( m_Node ); 
        m_Node.m_ParentNode.insertChildNode( pos + 1, element_node );
    }

    @Override
    public boolean isAttribute() throws Exception
    {
        return m_Node.m_Type == ODOMNode.TYPE_ATTRIBUTE;
    }

    @Override
    public boolean isElement() throws Exception
    {
        return m_Node.m_Type == ODOMNode.TYPE_ELEMENT;
    }

    /**
     * Compares node identity, not content, so two cursors are equal only when they stand on the
     * same node object.
     */
    @Override
    public boolean isEqualTo( XMLObject obj ) throws Exception
    {
        return  ((ODOMCursor)obj).m_Node == m_Node;
    }

    @Override
    public boolean isNull() throws Exception
    {
        return m_Node == null;
    }

    @Override
    public boolean isText() throws Exception
    {
        return m_Node.m_Type == ODOMNode.TYPE_TEXT;
    }

    /**
     * Copies the node, and for an element its attributes and children, then wraps the copy; the
     * copy keeps the source's parent link but is not in that parent's lists.
     */
    @Override
    public XMLCursor newClone() throws Exception
    {
        return new ODOMCursor( m_Node.newClone() ); 
    }

    /**
     * Drops the node reference only; the tree is unchanged and isNull then reports true.
     */
    @Override
    public void release() throws Exception
    {
        m_Node = null;        
    }

    @Override
    public void setAttributeSchemaType( int typeid ) throws Exception
    {
    }

    @Override
    public void setAttributeSchemaValue( int value ) throws Exception
    {
    }

    /**
     * Overwrites an existing attribute's value or, if the name is absent, appends a new attribute
     * at the end of the list, so attribute order follows first assignment.
     */
    @Override
    public void setAttributeStringValue( String name, String value ) throws Exception
    {
        assertElement();
        ODOMNode node = ((ODOMElementNode)m_Node).getAttributeNode( name );
        if( node != null )
        {
            node.m_Value = value;
        }
        else
        {
            node = new ODOMNode( ODOMNode.TYPE_ATTRIBUTE );
            node.m_Name = name;
            node.m_Value = value;
            ((ODOMElementNode)m_Node).addAttributeNode( node );
        }
    }

    @Override
    public void setAttributeStringValue( String value ) throws Exception
    {
        assertAttribute();
        m_Node.m_Value = value;
    }

    @Override
    public void setAttributeStringValue( int nameid, String value ) throws Exception
    {
        String name = XMLNameSpaceManager.getInstance().getNameFromGlobalID( nameid );
        setAttributeStringValue( name, value );
    }

    /**
     * The replaced child is dropped from the list but keeps its parent link.
     */
    @Override
    public void setChild( int pos, XMLCursor clone_source ) throws Exception
    {
        ((ODOMElementNode)m_Node).setChildNode( pos,  ((ODOMCursor)clone_source).m_Node.newClone() );
    }

    /**
     * With a parent, the copy takes this node's index in the parent's child list while m_Node
     * still points at the replaced node; without a parent there is no list to update, so the
     * cursor is moved onto the copy.
     */
    @Override
    public void setElement( XMLCursor clone_source ) throws Exception
    {
        if( m_Node.m_ParentNode != null )
        {
            int pos = m_Node.m_ParentNode.getChildOrder( m_Node );
            m_Node.m_ParentNode.setChildNode( pos, ((ODOMCursor)clone_source).m_Node.newClone() );
        }
        else
        {
            m_Node = ((ODOMCursor)clone_source).m_Node.newClone();
        }
    }

    @Override
    public void setElementSchemaType( int typeid ) throws Exception
    {
    }

    @Override
    public void setElementSchemaValue( int value ) throws Exception
    {
    }

    /**
     * Writes into child 0 whatever its type; an empty element gets a new text child so the value
     * is stored.
     */
    @Override
    public void setElementStringValue( String value ) throws Exception
    {
        assertElement();
        if( ((ODOMElementNode)m_Node).getChildCount() > 0 )
        {
            ODOMNode text_node = ((ODOMElementNode)m_Node).getChildNode( 0 );
            text_node.m_Value = value;
        }
        else
        {
            ODOMNode text_node = new ODOMNode( ODOMNode.TYPE_TEXT );
            text_node.m_Value = value;
            ((ODOMElementNode)m_Node).addChildNode( text_node );
        }
    }

    /**
     * Unlike setElementStringValue, an element with no children is left unchanged, and attribute
     * nodes are ignored; text nodes take the value directly.
     */
    @Override
    public void setStringValue( String value ) throws Exception
    {
        if( m_Node.m_Type == ODOMNode.TYPE_ELEMENT )
        {
            if( ((ODOMElementNode)m_Node).getChildCount() > 0 )
            {
                ODOMNode node = ((ODOMElementNode)m_Node).getChildNode( 0 );
                node.m_Value = value;
            }
        }
        else if( m_Node.m_Type == ODOMNode.TYPE_TEXT )
        {
            m_Node.m_Value = value;
        }
    }

    /**
     * No type check: sets m_Value on whatever node the cursor holds, elements and attributes
     * included.
     */
    @Override
    public void setTextStringValue( String value ) throws Exception
    {
        m_Node.m_Value = value;
    }

    @Override
    public void writeXML( CharBuffer charbuf ) throws Exception
    {
        // not implemented for ODOM 
    }

}
