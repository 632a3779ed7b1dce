/*
 * Node of a file tree with a parent link, child list, name, length, modification time and folder
 * flag, plus lazily cached root-relative and absolute paths. Nodes are matched across trees by
 * comparing root-relative paths.
 */
package com.welrovex.procedure;

import java.util.ArrayList;

public class OTreeNode
{
    public OTreeNodeFactory m_Factory ;
    public OTreeNode m_Parent ;
    public long m_LastModified ;
    public long m_Length ;
    public String m_Name ;
    public ArrayList m_Children ;
    public String m_RootRelativePath ;
    public String m_AbsolutePath ;
    public boolean m_IsFolder ;

    public OTreeNode(OTreeNodeFactory factory)
    {
        m_Factory = factory ;
        m_Children = new ArrayList() ;
    }

    public OTreeNode getParent()
    {
        return m_Parent ;
    }
    public void setParent(OTreeNode node)
    {
        m_Parent = node ;
    }
    public long getLastModified()
    {
        return m_LastModified ;
    }
    public void setLastModified(long last_modified)
    {
        m_LastModified = last_modified ;
    }
    public long getLength()
    {
        return m_Length ;
    }
    public void setLength(long len)
    {
        m_Length = len ;
    }
    public String getName()
    {
        return m_Name ;
    }
    public void setName(String name)
    {
        m_Name = name ;
    }
    public boolean isDirectory()
    {
        // Judged by a trailing "/" in the name, not by m_IsFolder, which the path builders use.
        return m_Name.endsWith("/") ;
    }
    public String getAbsolutePath()
    {
        if ( m_AbsolutePath != null )
            return m_AbsolutePath ;

        // Recurses up the parent chain until it finds a cached value, so the top node must already
        // have m_AbsolutePath set.
        m_AbsolutePath = m_Parent.getAbsolutePath()+m_Name+(m_IsFolder?"/":"");

        return m_AbsolutePath ;
    }
    /**
     * Cached on first call, so later changes to the name or parent are not reflected. Example:
     * root, folder "docs", file "a.txt" gives "/", "/docs/" and "/docs/a.txt".
     */
    public String getRootRelativePath()
    {
        if ( m_RootRelativePath != null )
            return m_RootRelativePath ;

        if ( m_Parent != null )
        {
            m_RootRelativePath = m_Parent.getRootRelativePath()+m_Name+(m_IsFolder?"/":"") ;
            return m_RootRelativePath ;
        }

        m_RootRelativePath = "/" ;

        return m_RootRelativePath ;
    }
    public int getChildCount()
    {
        return m_Children.size() ;
    }
    public OTreeNode getChild(int i)
    {
        return (OTreeNode)m_Children.get(i) ;
    }
    /**
     * Returns the first element with an equal root-relative path, or null when none match or the
     * array is empty. Every element must be non-null.
     */
    public OTreeNode findNodeWithSameRootRelativePath(OTreeNode[] matches)
    {
        String my_root_relative_path = getRootRelativePath() ;

        for ( int i=0 ; i<matches.length ; i++ )
        {
            if ( matches[i].getRootRelativePath().equals(my_root_relative_path) )
                return matches[i] ;
        }

        return null ;
    }
    public boolean exists()
    {
        return false ;
    }
    public void delete()
    {

    }
    public void copyFrom(OTreeNode treenode)
    {

    }
    public void copyAllFrom(OTreeNode treenode)
    {

    }
}
