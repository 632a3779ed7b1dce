package com.welrovex.relaytunnel;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OServer;
import com.welrovex.server.OServerEvent;
import com.welrovex.server.OServerSession;
import com.welrovex.system.DecryptedInputStream;
import com.welrovex.system.EncryptedOutputStream;
import com.welrovex.system.IMessageTransport;
import com.welrovex.system.IStreamSession;
import com.welrovex.system.OSecureSocket;
import com.welrovex.system.OStreamMessageTransport;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

/**
 * Server session that carries a stream over an OSecureSocket, either opened through a spot's
 * gateway relay port or bound from an accepted socket. The session stays live only while m_Live is
 * set and that socket is still open.
 */
public class OSecureRelayTunnelSession extends OServerSession implements IStreamSession
{
   public final static int SECURE_RELAY_TUNNEL_SERVICE_PORT = 23456;
   
   String                       m_Gateway;
   String                       m_Spot;
   OSecureSocket                m_SecureSocket;
   boolean                      m_Live = true;  
   Object                       m_SecretKey;   
   
   DecryptedInputStream         m_DecryptedInputStream;
   EncryptedOutputStream        m_EncryptedOutputStream;
   PushbackInputStream          m_Input;
   
   IMessageTransport            m_Transport;

   
   public OSecureRelayTunnelSession(OServer server) throws Exception
   {
      super(server);
      // Only event types 204 and 203 are queued for this session, and processServerEvents ends the
      // session on either one.
      setInterestedServerEvents(new int[] {OServerEvent.ON_SERVICE_END_SIGNAL, OServerEvent.ON_SERVICE_END});
   }

   public boolean connect(String spot, String host, int hostport) throws Exception
   {
      // Two HTTP lookups come before the socket: the spot port (and an optional host) from the
      // gateway, then the relay port from the port opener on that host and port. If a "port"
      // attribute is missing or not numeric, parseInt throws and no socket is opened.
      m_Gateway = OPortalXP.getGateway(spot);
      m_Spot = spot;
          
      //get spot port from gateway ?op=getSpotInfo request      
      String szurl = "http://"+m_Gateway+"/"+m_Spot+"?op=getSpotInfo&ts="+System.currentTimeMillis();
 
      // The ts parameter holds the current time, so each request URL differs.
      ODOM dom = new ODOM();
      dom.download(szurl);
      XMLCursor cursor = dom.newCursor();
      
      String szport = cursor.getAttributeStringValue("port");
      int spotport = Integer.parseInt(szport);

      //get spot host from getSpotInfo reply host attribute, if host attribute
      //exists then use it, otherwise use spot gateway for spot host
      
      String gateway = cursor.getAttributeStringValue("host");
      if (gateway == null) gateway = m_Gateway;

      //ask backdoor service com.welrovex.webhost.OPortOpener for the
      //relay port used for transfering relayed data to host      
      String szbackdoor = "http://"+gateway+":"+spotport+"/~0.0.0/webhost/com.welrovex.webhost.OPortOpener?host="+URLEncoder.encode(host, "UTF-8")+"&port="+hostport+"&type=xml&ts="+System.currentTimeMillis();
      
      ODOM reply = new ODOM();
      reply.download(szbackdoor);
      cursor = reply.newCursor();
      
      String szrelayport = cursor.getAttributeStringValue("port");
      int relayport = Integer.parseInt(szrelayport);
            
      m_SecureSocket = new OSecureSocket();      
      // The relay socket goes to the resolved host on the relay port, not on the spot port.
      m_SecureSocket.connect(new InetSocketAddress(gateway, relayport));
      
      return true;
   }

   /**
    * Works like connect, but the port opener is also given callbackip and callbackport. The relay
    * socket is opened only after one inbound connection reaches callbackport.
    */
   public boolean connectCallback(String spot, String host, int hostport, int callbackport) throws Exception
   {
      m_Gateway = OPortalXP.getGateway(spot);
      m_Spot = spot;
          
      //get spot port from gateway ?op=getSpotInfoCallback request      
      String szurl = "http://"+m_Gateway+"/"+m_Spot+"?op=getSpotInfoCallback&ts="+System.currentTimeMillis();
 
      ODOM dom = new ODOM();
      dom.download(szurl);
      XMLCursor cursor = dom.newCursor();
      
      String szport = cursor.getAttributeStringValue("port");
      int spotport = Integer.parseInt(szport);

      //get spot host from reply host attribute, if host attribute
      //exists then use it, otherwise use spot gateway for spot host
      
      String gateway = cursor.getAttributeStringValue("host");
      // callbackip may be absent. String concatenation then puts the literal text "null" into the
      // query.
      String callbackip = cursor.getAttributeStringValue("callbackip");
      if (gateway == null) gateway = m_Gateway;

      //ask backdoor service com.welrovex.webhost.OPortOpener for the
      //relay port used for transfering relayed data to host      
      String szbackdoor = "http://"+gateway+":"+spotport+"/~0.0.0/webhost/com.welrovex.webhost.OPortOpener?host="+URLEncoder.encode(host, "UTF-8")+"&port="+hostport+
                           "&callbackip="+(callbackip == null ? null : URLEncoder.encode(callbackip, "UTF-8"))+"&callbackport="+callbackport+   
                           "&type=xml&ts="+System.currentTimeMillis();
      
      ODOM reply = new ODOM();
      reply.download(szbackdoor);
      cursor = reply.newCursor();
      
      String szrelayport = cursor.getAttributeStringValue("port");
      int relayport = Integer.parseInt(szrelayport);

      //listen to expected callback connection request from webhost      
      ServerSocket listen_socket = new ServerSocket(callbackport);
      // Blocks with no timeout until one connection arrives. Only its arrival matters here; the
      // accepted socket is never read.
      listen_socket.accept();
      listen_socket.close();
            
      //connect to relay port that relays data from webhost
      m_SecureSocket = new OSecureSocket();      
      m_SecureSocket.connect(new InetSocketAddress(gateway, relayport));
      
      return true;
   }

   public void bind(Socket socket) throws IOException
   {
      // The socket must be an OSecureSocket, or this throws ClassCastException.
      m_SecureSocket = (OSecureSocket)socket;
    }
   
   public synchronized boolean isLive() 
   {
      // A closed socket ends the session even while m_Live is still true. The socket must already
      // be set by connect or bind.
      if (m_SecureSocket.isClosed()) return false;
      return m_Live;
   }

   public synchronized void close() 
   {
      // m_Live is cleared before the close is tried, so isLive returns false even if the close
      // throws.
      m_Live = false;
      try
      {
         m_SecureSocket.close();
      }
      catch(Exception e)
      {
         e.printStackTrace();    
      }
   }
   
   public void setKey(byte[] key) {m_SecureSocket.setKey(key);}
   
   public void setTransport(IMessageTransport transport) {m_Transport = transport;}
    
   public InputStream getInputStream() throws IOException
   {
      if (m_Input == null) m_Input = new PushbackInputStream(m_SecureSocket.getInputStream());
      return m_Input;
   }
   
   public OutputStream getOutputStream() throws IOException
   {
      return m_SecureSocket.getOutputStream();
   }

   /**
    * Polls once per second and delivers each message of the stream until the session is no longer
    * live or the far end has closed the stream; the session is always closed afterwards.
    */
   public void main() throws Exception
   {
      while (isLive())
      {
         processServerEvents();
         
         // deliver is tried only when input bytes are waiting and the transport is an
         // OStreamMessageTransport. Other transports are never driven from here.
         if (m_Transport != null && getInputStream().available() > 0 && m_Transport instanceof OStreamMessageTransport)
         {
             boolean delivered_message = ((OStreamMessageTransport)m_Transport).deliver();
             if (delivered_message) continue;
         }
         if (getInputStream().available() > 0) idle(1000);
         else
         {
            // the far end's close shows only to a read: wait up to a second for a byte and put it
            // back, so a lost stream ends here and is not used for later messages
            m_SecureSocket.setSoTimeout(1000);
            try
            {
               int b = m_Input.read();
               if (b < 0) break;
               m_Input.unread(b);
            }
            catch (SocketTimeoutException e) {}
            catch (IOException e) {if (isLive()) throw e; break;}
            m_SecureSocket.setSoTimeout(0);
         }
      }
      close();
   }

   void idle(int timeout)
   {
      try
      {
         synchronized(this)
         {
            // Waits on this session's monitor for at most timeout ms. An interrupt only cuts the
            // wait short.
            wait(timeout);
         }
      }
      catch(InterruptedException e)
      {
      }
   }

   /**
    * Drains every queued event in one call.
    */
   protected synchronized void processServerEvents() throws Exception
   {
      OServerEvent event = getNextServerEvent();
      while(event != null)
      {
         switch(event.m_Type)
         {
            case OServerEvent.ON_SERVICE_END:
            case OServerEvent.ON_SERVICE_END_SIGNAL:
                    m_Live = false;
                    break;
         }
         event = getNextServerEvent();
      }
   }
}
