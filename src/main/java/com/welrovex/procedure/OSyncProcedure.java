/*
 * Runs a file tree sync through three steps that exchange index and content streams. sync runs on
 * the client: it picks dev-tree nodes that are missing from the base tree or newer than their
 * match there, and writes them as an upload. onSync runs on the server: it stores each uploaded
 * node, diverting it to a ".conflict.<client>" sibling when another client holds the lock or the
 * server copy changed since lastsync, then writes every other server change as a download.
 * onSyncServerReply runs on the client: it applies the download and deletes the four temporary
 * streams. Each index stream is a count followed by path, length and time for each entry. The bin
 * stream has no separators, so contents must be read in index order.
 */
package com.welrovex.procedure;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class OSyncProcedure
{
    public OSyncProcedure()
    {
    }
    /**
     * lastsync is the time returned by the previous server reply; the server compares node times
     * against it to detect conflicts and select downloads.
     */
    public void sync(String syncserver,String syncpath,String basetree,long lastsync,String devtree,String current_tree) throws Exception
    {
        ArrayList upload_nodes = new ArrayList() ;

        OTreeNodeFactory basefactory=OTreeNodeFactory.getInstance(basetree) ;
        OTreeNodeFactory devfactory=OTreeNodeFactory.getInstance(devtree) ;

        OTreeNode basetreenode = basefactory.getRootNode(basetree) ;
        OTreeNode devtreenode = devfactory.getRootNode(devtree) ;

        OTreeNode[] basetreenodes = basefactory.listAllNodes(basetreenode) ;
        OTreeNode[] devtreenodes = devfactory.listAllNodes(devtreenode) ;
        for ( int i=0 ; i<devtreenodes.length ; i++ )
        {
            // Linear search over the base nodes for each dev node, so matching costs dev count
            // times base count comparisons.
            OTreeNode match_basetreenode = devtreenodes[i].findNodeWithSameRootRelativePath(basetreenodes) ;
            if ( match_basetreenode == null )
            {
                upload_nodes.add(devtreenodes[i]) ;
            }
            else
            {
                // Strictly newer only: a node with the same time as its base copy is not uploaded.
                if ( devtreenodes[i].getLastModified() > match_basetreenode.getLastModified() )
                    upload_nodes.add(devtreenodes[i]) ;
            }
        }

        String upsyncindex = OFileStreamFactory.getInstance().createTemporaryStream() ;
        String upsyncbin = OFileStreamFactory.getInstance().createTemporaryStream() ;

        DataOutputStream index_output = new DataOutputStream(OFileStreamFactory.getInstance().openOutputStream(upsyncindex)) ;
        OutputStream bin_output = OFileStreamFactory.getInstance().openOutputStream(upsyncbin) ;

        int n = upload_nodes.size() ;
        // The count goes first so the reader knows how many path, length and time triples follow.
        index_output.writeInt(n) ;
        for ( int i=0 ; i<n ; i++ )
        {
            OTreeNode node = (OTreeNode)upload_nodes.get(i) ;

            String path = node.getRootRelativePath() ;
            long len = node.getLength() ;
            long last_modified = node.getLastModified() ;

            index_output.writeUTF(path) ;
            index_output.writeLong(len) ;
            index_output.writeLong(last_modified) ;

            // Contents are appended back to back in the same order as the index entries, which is
            // the only thing that lets the receiver split them apart.
            devfactory.getNodeContent(node,bin_output) ;
        }
        index_output.flush() ;
        index_output.close() ;
        bin_output.flush() ;
        bin_output.close() ;

        // The download streams are created empty here and only named in the message; the server
        // fills them in onSync.
        String downsyncindex = OFileStreamFactory.getInstance().createTemporaryStream() ;
        String downsyncbin = OFileStreamFactory.getInstance().createTemporaryStream() ;

        OSyncMessage syncmsg = new OSyncMessage() ;
        syncmsg.setProperty("server",syncserver) ;
        syncmsg.setProperty("path",syncpath) ;
        syncmsg.setLongProperty("lastsync",lastsync) ;
        syncmsg.setStreamProperty("upsyncindex",upsyncindex) ;
        syncmsg.setStreamProperty("upsyncbin",upsyncbin) ;
        syncmsg.setStreamProperty("downsyncindex",downsyncindex) ;
        syncmsg.setStreamProperty("downsyncbin",downsyncbin) ;
        // The tree names travel with the message so onSyncServerReply can find the tree to apply
        // the download to, even though it receives only the reply message.
        syncmsg.setProperty("basetree",basetree) ;
        syncmsg.setProperty("devtree",devtree) ;
        syncmsg.setProperty("currenttree",current_tree) ;

        callSyncServer(syncmsg) ;
    }
    public void     onSyncServerReply(OSyncMessage syncmsg) throws Exception
    {
        String  basetree = syncmsg.getProperty("basetree") ;
        long    lastsync = syncmsg.getLongProperty("lastsync") ;
        String  current_tree = syncmsg.getProperty("currenttree") ;
        String  downsyncindex = syncmsg.getStreamProperty("downsyncindex") ;
        String  downsyncbin = syncmsg.getStreamProperty("downsyncbin") ;
        String  upsyncindex = syncmsg.getStreamProperty("upsyncindex") ;
        String  upsyncbin = syncmsg.getStreamProperty("upsyncbin") ;

        // Downloads go to current_tree when it is set, otherwise back into the base tree.
        String apply_tree = basetree ;
        if ( current_tree != null )
            apply_tree = current_tree ;
        OTreeNodeFactory applyfactory = OTreeNodeFactory.getInstance(apply_tree) ;
        OTreeNode apply_tree_root = applyfactory.getRootNode(apply_tree) ;

        DataInputStream index_input = new DataInputStream(OFileStreamFactory.getInstance().openInputStream(downsyncindex)) ;
        InputStream bin_input = OFileStreamFactory.getInstance().openInputStream(downsyncbin) ;

        int nodecount = index_input.readInt() ;
        for ( int i=0 ; i<nodecount ; i++ )
        {
            String  root_relative_path = index_input.readUTF() ;
            // Rejects ".." segments before the path is used to look up a node in the apply tree.
            checkRootRelativePath(root_relative_path) ;
            OTreeNode node = applyfactory.getNode(apply_tree_root,root_relative_path) ;
            // Length and time are copied from the index onto the node before setNodeContent reads
            // its content from the shared bin stream.
            node.m_Length = index_input.readLong() ;
            node.m_LastModified = index_input.readLong() ;

            applyfactory.setNodeContent(node,bin_input) ;
        }
        index_input.close() ;
        bin_input.close() ;

        OFileStreamFactory.getInstance().deleteStream(upsyncindex) ;
        OFileStreamFactory.getInstance().deleteStream(upsyncbin) ;
        OFileStreamFactory.getInstance().deleteStream(downsyncindex) ;
        OFileStreamFactory.getInstance().deleteStream(downsyncbin) ;
    }
    public void     onSync(String requestid,String syncclient,String syncpath,long lastsync,String upsyncindex,String upsyncbin,String downsyncindex,String downsyncbin) throws Exception
    {
        // Taken before any upload is stored and returned as the new lastsync, so the client's next
        // request is compared against the start of this one.
        long this_sync = System.currentTimeMillis() ;

        OSyncClientProfile profile = OSyncClientProfile.newInstance(syncclient) ;

        OServerTreeNodeFactory factory = new OServerTreeNodeFactory(profile) ;

        OTreeNode synctreenode = factory.getTree(syncpath) ;

        // Snapshot of the server tree taken before any upload is written; the lock and conflict
        // checks below see only nodes that existed at that point.
        OTreeNode[] synctreenodes = factory.listAllNodes(synctreenode) ;

        DataInputStream upsyncindex_input = new DataInputStream(OFileStreamFactory.getInstance().openInputStream(upsyncindex)) ;
        InputStream upsyncbin_input = OFileStreamFactory.getInstance().openInputStream(upsyncbin) ;

        int nodecount = upsyncindex_input.readInt() ;
        // Records, for each upload, the node it was actually written to. Later this decides which
        // server changes are left out of the download.
        OTreeNode[] upsyncnodes = new OTreeNode[nodecount] ;
        for ( int i=0 ; i<nodecount ; i++ )
        {
            String root_relative_path = upsyncindex_input.readUTF() ;
            // Must run before syncpath is prefixed, so a path like "/a/../../x" cannot resolve
            // outside syncpath.
            checkRootRelativePath(root_relative_path) ;

            OTreeNode node = factory.getTree(syncpath+root_relative_path) ;
            node.m_Length = upsyncindex_input.readLong() ;
            node.m_LastModified = upsyncindex_input.readLong() ;

            // An uploaded lock file is checked against the server's current lock content. Empty
            // content, or content equal to this client's name, counts as free.
            if ( node.getName().endsWith(".lock") )
            {
                // Me touching a lock file directly, check out my consience then.

                OTreeNode node_lock = factory.getTree(syncpath+root_relative_path) ;
                if ( node_lock != null )
                {
                    String content = factory.getNodeContentAsText(node_lock) ;
                    if ( !content.equals(syncclient) && !content.equals("") )
                    {
                        OTreeNode conflict_node = factory.getTree(syncpath+root_relative_path+".conflict."+syncclient) ;
                        conflict_node.m_Length = node.m_Length ;
                        conflict_node.m_LastModified = node.m_LastModified ;
                        // The conflict node still consumes this upload's bytes from
                        // upsyncbin_input, keeping the bin stream aligned with the next index
                        // entry.
                        factory.setNodeContent(conflict_node,upsyncbin_input) ;
                        upsyncnodes[i] = conflict_node ;

                        // Skips the time-based conflict check below, since the upload is already
                        // diverted.
                        continue ;
                    }
                }
            }
            else
            {
                // Has someone else locked this file ? I am the last one to grip with concience.

                OTreeNode node_lock = factory.getTree(syncpath+root_relative_path+".lock") ;
                // The lock is looked up in the pre-upload snapshot, so a lock uploaded earlier in
                // this same batch does not block this file.
                OTreeNode existed_node_lock = node_lock.findNodeWithSameRootRelativePath(synctreenodes) ;
                if ( existed_node_lock != null )
                {
                    String content = factory.getNodeContentAsText(existed_node_lock) ;

                    if ( !content.equals(syncclient) && !content.equals("") )
                    {
                        OTreeNode conflict_node = factory.getTree(syncpath+root_relative_path+".conflict."+syncclient) ;
                        conflict_node.m_Length = node.m_Length ;
                        conflict_node.m_LastModified = node.m_LastModified ;
                        factory.setNodeContent(conflict_node,upsyncbin_input) ;
                        upsyncnodes[i] = conflict_node ;

                        continue ;
                    }
                }
            }

            // Is the file conflict? Do it the hardway then without any concience.

            OTreeNode existed_node = node.findNodeWithSameRootRelativePath(synctreenodes) ;
            // Example: with lastsync 1000, a server copy of "/a.txt" modified at 1500 sends the
            // upload to "/a.txt.conflict.client1". "/a.txt" is then absent from upsyncnodes, so
            // the server's version is sent back down to the client. A server copy modified at 900
            // is simply overwritten.
            if ( existed_node != null && existed_node.getLastModified() >= lastsync )
            {
                OTreeNode conflict_node = factory.getTree(syncpath+root_relative_path+".conflict."+syncclient) ;
                conflict_node.m_Length = node.m_Length ;
                conflict_node.m_LastModified = node.m_LastModified ;
                factory.setNodeContent(conflict_node,upsyncbin_input) ;
                upsyncnodes[i] = conflict_node ;
            }
            else
            {
                factory.setNodeContent(node,upsyncbin_input) ;
                upsyncnodes[i] = node ;
            }
        }
        upsyncindex_input.close() ;
        upsyncbin_input.close() ;

        // Uploads just written may appear in this list. The filter below keeps them out of the
        // download so a client does not get its own files back.
        OTreeNode[] synctreenodes_modified = factory.listAllNodesModifiedSince(synctreenode,lastsync) ;

        int downsyncnode_count = 0 ;
        // First pass only counts, because the count must precede the entries in the index stream.
        // Both passes must apply the same filter, or the count and the entries will disagree.
        for ( int i=0 ; i<synctreenodes_modified.length ; i++ )
        {
            OTreeNode match_upsyncnode = synctreenodes_modified[i].findNodeWithSameRootRelativePath(upsyncnodes) ;
            if ( match_upsyncnode == null )
            {
                downsyncnode_count ++ ;
            }
        }

        DataOutputStream index_output = new DataOutputStream(OFileStreamFactory.getInstance().openOutputStream(downsyncindex)) ;
        OutputStream bin_output = OFileStreamFactory.getInstance().openOutputStream(downsyncbin) ;

        index_output.writeInt(downsyncnode_count) ;
        for ( int i=0 ; i<synctreenodes_modified.length ; i++ )
        {
            OTreeNode match_upsyncnode = synctreenodes_modified[i].findNodeWithSameRootRelativePath(upsyncnodes) ;
            if ( match_upsyncnode == null )
            {
                index_output.writeUTF(synctreenodes_modified[i].getRootRelativePath()) ;
                index_output.writeLong(synctreenodes_modified[i].getLength()) ;
                index_output.writeLong(synctreenodes_modified[i].getLastModified()) ;

                // Contents are written in the same order as the index entries, mirroring the
                // upload format.
                factory.getNodeContent(synctreenodes_modified[i],bin_output) ;
            }
        }
        index_output.flush() ;
        index_output.close() ;
        bin_output.flush() ;
        bin_output.close() ;

        OSyncMessage reply = new OSyncMessage() ;
        reply.setProperty("client",syncclient) ;
        reply.setProperty("requestid",requestid) ;
        // The client must store this time and send it as lastsync on its next sync.
        reply.setLongProperty("lastsync",this_sync) ;
        reply.setStreamProperty("downsyncindex",downsyncindex) ;
        reply.setStreamProperty("downsyncbin",downsyncbin) ;
        // The download streams are handed to the reply and marked for deletion after sending, so
        // they are not deleted here.
        reply.deleteStreamOnSent(downsyncindex) ;
        reply.deleteStreamOnSent(downsyncbin) ;

        replySyncClient(reply) ;

        // Only the upload streams are owned and deleted here.
        OFileStreamFactory.getInstance().deleteStream(upsyncindex) ;
        OFileStreamFactory.getInstance().deleteStream(upsyncbin) ;
    }

    private void    checkRootRelativePath(String root_relative_path) throws IOException
    {
        // Splits on both '/' and '\\'. "/a/../b" yields "", "a", "..", "b" and is rejected. "a..b"
        // and names like "x.." pass because only a whole ".." segment fails.
        String[] segments = root_relative_path.split("[/\\\\]") ;
        for ( int i=0 ; i<segments.length ; i++ )
        {
            if ( segments[i].equals("..") )
                throw new IOException("Invalid root relative path: "+root_relative_path) ;
        }
    }
    private String callSyncServer(OSyncMessage syncmsg)
    {
        return null ;
    }
    private void    replySyncClient(OSyncMessage syncmsg)
    {

    }
};
