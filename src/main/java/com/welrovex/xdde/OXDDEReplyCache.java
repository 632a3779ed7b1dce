/*
 * Keeps replies in one process-wide map under increasing integer tokens, starting at 1, until each
 * one is fetched once.
 */
package com.welrovex.xdde;

import java.util.Hashtable;

public class OXDDEReplyCache
{
   static OXDDEReplyCache g_Instance;
   public static OXDDEReplyCache getInstance()
   {
      if ( g_Instance == null ) g_Instance = new OXDDEReplyCache();
      return g_Instance;
   }
   
   Hashtable m_Replies = new Hashtable();
   int m_ID;
   
   private OXDDEReplyCache()
   {
      m_ID = 0;
   }
   
   public synchronized int putReply ( String reply )
   {
      m_ID++;
      m_Replies.put ( new Integer ( m_ID ), reply );
      return m_ID;
   }
   
   public synchronized String getReply ( int token )   
   {
      // Because the entry is removed on read, a second fetch of the same token returns null.
      String reply = (String) m_Replies.remove ( new Integer ( token ) );
      return reply;
   }
}
