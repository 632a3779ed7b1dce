package com.welrovex.procedure;

import java.io.InputStream;
import java.io.OutputStream;

// tree node factory for a server store
//
public class OServerTreeNodeFactory extends OTreeNodeFactory
{
	OSyncClientProfile m_SyncClinetProfile;
	
	public OServerTreeNodeFactory(OSyncClientProfile profile)
	{
		m_SyncClinetProfile = profile;
	}
	
	public OTreeNode getTree(String path)
	{
		// Returns null for every path.
		return null;
	}
	
    //
    // list all nodes
    //
    @Override
    public OTreeNode[] listAllNodes(OTreeNode rootnode)
    {
    	// Returns null, not an empty array, so callers must check before reading a length.
    	return null;
    }
    
    //
    // list all nodes modified since last_modified time
    //
    @Override
    public OTreeNode[] listAllNodesModifiedSince(OTreeNode rootnode, long modified_since)
    {
    	return null;
    }
    
    //
    // get node content as binary stream
    //
    @Override
    public void getNodeContent(OTreeNode node, OutputStream output)
    {
    	
    }
    
    //
    // get node content as text stream
    //
    @Override
    public String getNodeContentAsText(OTreeNode node)
    {
		// Returns null, and getNodeContent and setNodeContent move no bytes.
		return null;
    }
    
    @Override
    public void setNodeContent(OTreeNode node, InputStream input)
    {
    }
}
