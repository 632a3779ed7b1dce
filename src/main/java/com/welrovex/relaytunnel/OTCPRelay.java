package com.welrovex.relaytunnel;

import com.welrovex.system.ByteBufferInputStream;
import com.welrovex.system.IBufferedOutputStream;
import com.welrovex.system.OSecureSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * Copies bytes both ways between a server pair and a client pair of streams, by polling on one
 * thread. It stops on end of stream from either side, on an exception, or after m_RelayTimeout ms
 * without data; close() then releases both sides.
 */
public class OTCPRelay implements Runnable
{
   Socket          m_ServerSocket;
   InputStream     m_ServerIn;
   OutputStream    m_ServerOut;

   Socket          m_ClientSocket;
   InputStream     m_ClientIn;
   OutputStream    m_ClientOut;
   
   final static int BUFFER_SIZE = 64*1024;
   /**
    * Default idle limit is 6*60*1000 = 360000 ms, which is six minutes.
    */
   int             m_RelayTimeout = 6*60*1000;
   /**
    * When a buffered output holds more than this many bytes, reading from the side that feeds it
    * pauses until the output drains.
    */
   int             m_OutputStreamDataSize = BUFFER_SIZE;

   Object          m_WaitOn = this;
   
   String                       m_ClientIP;
   int                          m_ClientPort;
   boolean                      m_SecureClientSocket;
   
   public OTCPRelay() 
   {
   }
   
   public void setTimeout(int msec) {m_RelayTimeout = msec;}
   
   public void setOutputStreamDataSize(int size) {m_OutputStreamDataSize = size;}
   
   public void setClient(String ip, int port, boolean secure_socket) throws Exception
   {
      m_ClientIP = ip;
      m_ClientPort = port;
      m_SecureClientSocket = secure_socket;
   }

   public void connectClient(String ip, int port) throws Exception
   {
      if (m_SecureClientSocket) m_ClientSocket = new OSecureSocket();
      else                      m_ClientSocket = new Socket();

      SocketAddress sockadr = new InetSocketAddress(ip, port);
      m_ClientSocket.connect(sockadr);
      m_ClientIn = m_ClientSocket.getInputStream();
      m_ClientOut = m_ClientSocket.getOutputStream();
   }

   public void bindClient(Socket client, InputStream client_in, OutputStream client_out)
   {
      m_ClientSocket = client;
      m_ClientIn = client_in;
      m_ClientOut = client_out;
   }
   
   public void bindServer(Socket server, InputStream server_in, OutputStream server_out)
   {
      m_ServerSocket = server;
      m_ServerIn = server_in;
      m_ServerOut = server_out;
   }
   
   public InputStream getClientIn() {return m_ClientIn;}
   public OutputStream getClientOut() {return m_ClientOut;}

   public InputStream getServerIn() {return m_ServerIn;}
   public OutputStream getServerOut() {return m_ServerOut;}
   
   public void run()
   {
      // The client is connected here only if no client streams were bound and setClient gave an
      // address. If that connect fails, both sides are closed.
      if (m_ClientIn == null && m_ClientIP != null)
      {
         try
         {
            connectClient(m_ClientIP, m_ClientPort);
         }
         catch(Exception e)
         {
            e.printStackTrace();
            
            close();
            return;
         }
      }
      
      //setup to do selective blocking on input sources
      if (m_ServerIn instanceof ByteBufferInputStream)
      {
         ((ByteBufferInputStream)m_ServerIn).setListener(m_ClientIn);
         // A ByteBufferInputStream on one side gets the other input as its listener, and that
         // input becomes the idle wait monitor. Otherwise idle waits on this relay.
         m_WaitOn = m_ClientIn;
      }
      else if (m_ClientIn instanceof ByteBufferInputStream)
      {
         ((ByteBufferInputStream)m_ClientIn).setListener(m_ServerIn);
         m_WaitOn = m_ServerIn;
      }
      else
      {
         m_WaitOn = this;
      }
      
      long last_activity = System.currentTimeMillis();
      byte[] buf = new byte[BUFFER_SIZE];
      boolean do_server_read = true;
      boolean do_client_read = true;
      
      int server_available = 0;
      int client_available = 0;
      
      try
      {
         while(true)
         {
            if (m_ClientOut instanceof IBufferedOutputStream && 
               ((IBufferedOutputStream)m_ClientOut).getBufferedDataSize() > m_OutputStreamDataSize) do_server_read = false;
            else do_server_read = true;
            
            if (do_server_read)
            {
               //check input - other hosts socket
               if (m_ServerSocket != null) m_ServerSocket.setSoTimeout(0);
               // Timeout is reset to 0 first, so a 1 ms timeout left by the previous probe does
               // not apply to the chunk read.
               server_available = m_ServerIn.available();
               if (server_available > 0)
               {
                  // Reads at most min(available, 64 KB). For example, with 100000 bytes available,
                  // 65536 are read now and the rest on the next pass.
                  int maxread = server_available > buf.length ? buf.length : server_available;
                  int chunkread = m_ServerIn.read(buf, 0, maxread);
               
                  if (chunkread > 0)
                  {
                     m_ClientOut.write(buf, 0, chunkread);
                     last_activity = System.currentTimeMillis();
                  }
                  else //shouldnt happen
                  {
                     System.out.println("OTCPRelay: Internal error: m_ServerIn stream available and read inconsistent");
                     throw new IOException();
                  }
               }
               else if (m_ServerSocket != null)                              
               {
                  //monitor socket for state
                  m_ServerSocket.setSoTimeout(1); //micro socket read
                  // With nothing available, a 1 ms read separates end of stream (-1) from plain
                  // silence (timeout), and any byte it gets is forwarded. Without m_ServerSocket
                  // this check is skipped, so a server end of stream shows up only through an
                  // exception or the idle timeout.
                  try 
                  {
                     int i = m_ServerIn.read(); //peek for DISCONNECT
                     if (i < 0) 
                     {
                        System.out.println("OTCPRelay: Server disconnect");
                        break; //disconnect
                     }
                     m_ClientOut.write(i);
                  } 
                  catch (SocketTimeoutException e) {}   
               }
            }
            else server_available = 0;
               
            if (m_ServerOut instanceof IBufferedOutputStream && 
               ((IBufferedOutputStream)m_ServerOut).getBufferedDataSize() > m_OutputStreamDataSize) do_client_read = false;
            else do_client_read = true;
            
            if (do_client_read)
            {
               //check input - client socket
               m_ClientSocket.setSoTimeout(0);
               // Unlike the server side, this side always needs m_ClientSocket to be set.
               client_available = m_ClientIn.available();

               if (client_available > 0)
               {
                  int maxread = client_available > buf.length ? buf.length : client_available;
                  int chunkread = m_ClientIn.read(buf, 0, maxread);
                  if (chunkread > 0)
                  {
                     m_ServerOut.write(buf, 0, chunkread);
                     last_activity = System.currentTimeMillis();
                  }
                  else //shouldnt happen
                  {
                     System.out.println("OTCPRelay: Internal error: m_ClientIn stream available and read inconsistent");
                     throw new IOException();
                  }
               }
               else
               {
                  //monitor socket for state
                  m_ClientSocket.setSoTimeout(1); //micro socket read
                  // Same 1 ms end-of-stream check as on the server side.
                  try 
                  {
                     int i = m_ClientIn.read(); //peek for DISCONNECT
                     if (i < 0) 
                     {
                        System.out.println("OTCPRelay: Client disconnect");
                        break; //disconnect
                     }
                     m_ServerOut.write(i);
                  } 
                  catch (SocketTimeoutException e) {}   
               }   
            }
            else client_available = 0;
               
            long now = System.currentTimeMillis();
            // Idle time counts from the last chunk forwarded in either direction.
            if (now - last_activity > m_RelayTimeout) 
            {
               System.out.println("OTCPRelay: RELAY TIMEOUT after "+((now - last_activity)/1000)+" secs");
               break; //disconnect client after idle input
            }
            
            // Outputs are flushed only on a pass where neither side read a chunk, followed by a
            // short wait so other relays can run.
            if (client_available == 0 && server_available == 0)
            {
               m_ClientOut.flush();
               m_ServerOut.flush();
               
               idle(); //relay is idle - yield to other relays
            }
         }
      }
      catch(Exception e)
      {
         // Any exception ends the relay with only this message, and finally still closes both
         // sides.
         System.out.println("OTCPRelay: Relay dropped.");
      }
      finally
      {
         close();
      }
   }
   
   void idle()
   {
      try
      {
         synchronized(m_WaitOn)
         {
            // Waits at most 10 ms. A notify on m_WaitOn ends the wait early.
            m_WaitOn.wait(10);
         }
      }
      catch(InterruptedException e)
      {
      }
   }

   /**
    * Each close error is ignored and every field is nulled, so a second call does nothing. Outputs
    * are flushed before they are closed, and the client side is closed first.
    */
   public void close()
   {
      if (m_ClientIn != null)    try {m_ClientIn.close();}    catch(IOException e) {}
      if (m_ClientOut != null)   try {m_ClientOut.flush(); m_ClientOut.close();} catch(IOException e) {}
      if (m_ClientSocket != null)try {m_ClientSocket.close();} catch(IOException e) {}

      m_ClientIn = null;
      m_ClientOut = null;
      m_ClientSocket = null;
      
      if (m_ServerIn != null)    try {m_ServerIn.close();}    catch(IOException e) {}
      if (m_ServerOut != null)   try {m_ServerOut.flush(); m_ServerOut.close();} catch(IOException e) {}
      if (m_ServerSocket != null)try {m_ServerSocket.close();} catch(IOException e) {}

      m_ServerIn = null;
      m_ServerOut = null;
      m_ServerSocket = null;      
   }
   
}
