package com.welrovex.relaytunnel;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.IStreamSession;
import com.welrovex.system.OSecureSocket;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Runnable that hands either a newly connected client socket or a stream session to OPortalXP on
 * its own thread. When a client IP is set, the stream session is ignored.
 */
public class OTCPHost implements Runnable
{
   int                          m_TargetPort;
   Socket                       m_ClientSocket;
   String                       m_ClientIP;
   int                          m_ClientPort;
   boolean                      m_SecureClientSocket;
   
   IStreamSession               m_StreamSession;

   public OTCPHost(int targetport) 
   {
      m_TargetPort = targetport;
   }
   
   public int getTargetPort() {return m_TargetPort;}
   public Socket getClientSocket() {return m_ClientSocket;}
   
   public void setClient(String ip, int port, boolean secure_socket) 
   {
      m_ClientIP = ip;
      m_ClientPort = port;
      m_SecureClientSocket = secure_socket;
   }

   void connectClient(String ip, int port) throws Exception
   {
      if (m_SecureClientSocket) m_ClientSocket = new OSecureSocket();
      else                      m_ClientSocket = new Socket();

      SocketAddress sockadr = new InetSocketAddress(ip, port);
      m_ClientSocket.connect(sockadr);
      
      // Only secure client sockets get a 60 s read timeout; plain sockets keep the default.
      if (m_SecureClientSocket) m_ClientSocket.setSoTimeout(60*1000);
   }

   public void setStreamSession(IStreamSession stream)
   {
      m_StreamSession = stream;
   }
   
   public void run()
   {
      try
      {
         if (m_ClientIP != null)
         {
            connectClient(m_ClientIP, m_ClientPort);
            OPortalXP server = OPortalXP.getInstance();
            // onTCPHostSession runs on this thread, and the client socket is closed once it
            // returns or throws.
            server.onTCPHostSession(this);
         }
         else if (m_StreamSession != null)
         {
            OPortalXP server = OPortalXP.getInstance();
            server.onStreamSession(m_StreamSession, m_TargetPort);
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         // Only the client socket is closed here. The stream session is left open.
         if (m_ClientSocket != null) try{m_ClientSocket.close();} catch(Exception e) {} 
      }
   }
}
