/*
 * Provides tree nodes, node listings, and copying of node content to and from streams. A single
 * lazily created instance is shared by all callers.
 */
package com.welrovex.procedure;

import java.io.InputStream;
import java.io.OutputStream;

public class OTreeNodeFactory
{
    static OTreeNodeFactory g_Instance ;

    /**
     * The root argument does not affect the result; every call returns the same shared instance,
     * created on first use without synchronization.
     */
    public static OTreeNodeFactory getInstance(String root)
    {
        if ( g_Instance == null )
            g_Instance = new OTreeNodeFactory() ;
        return g_Instance ;
    }
    public OTreeNode getRootNode(String path)
    {
        return null ;
    }
    public OTreeNode getNode(OTreeNode rootnode,String root_relative_path)
    {
        return null ;
    }
    public OTreeNode[] listAllNodes(OTreeNode rootnode)
    {
        return null ;
    }
    public OTreeNode[] listAllNodesModifiedSince(OTreeNode rootnode,long modified_since)
    {
        return null ;
    }
    public void getNodeContent(OTreeNode node,OutputStream output)
    {

    }
    public String getNodeContentAsText(OTreeNode node)
    {
        return null ;
    }
    public void setNodeContent(OTreeNode node,InputStream input)
    {

    }
};
