/*
 * Runs the host end of a relay tunnel over one socket to a gateway: connectGateway logs in with
 * the spot ID, openPort asks the gateway for a port ID mapped to a local target, and
 * processMessage is polled for incoming messages. A connect message makes the host dial back to
 * the gateway and hand a relay, host or peer session for that port to the ORelayTunnelSession
 * pool, while a request message is read as a frame and passed to WelroVexMessenger; sendMessage
 * writes the same framing outward. setSpotID must precede connectGateway, which must precede every
 * other socket call.
 */
package com.welrovex.relaytunnel;

import com.welrovex.client.OTypeCoder;
import com.welrovex.p2p.IDatagramListener;
import com.welrovex.p2p.OPeerSession;
import com.welrovex.p2p.OSecurePeerSession;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.IMessageTransport;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.WelroVexMessenger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class ORelayTunnelHost implements IMessageTransport
{
    /**
     * Command bytes written to the gateway; the MSG_ values below are type bytes read from it, so
     * equal numbers in the two sets do not clash.
     */
    public static final int OPENPORT = 1;
    public static final int REPLY = 2;
    public static final int REQUEST = 3;

    public static final int MSG_CONNECT = 1;
    public static final int MSG_REQUEST = 2;
    public static final int MSG_REPLY = 3;

    public static final String PEER_RELAY_TARGET = "PEER_RELAY:";


    /**
     * With the 30000 ms default, activity 20 s ago gives true and 31 s ago gives false; before
     * connectGateway m_LastActivity is 0, so the result is false.
     */
    public boolean isActive()
    {
         long now = System.currentTimeMillis();

         return now - m_LastActivity < m_TunnelInactivityTimeout;
    }

    public void setSpotID(String spotid)
    {
        m_SpotID = spotid;
    }


    public void setTCPTimeout(int timeout)
    {
        m_TCPTimeout = timeout;
    }

    /**
     * The login frame is a 4-byte length from OTypeCoder followed by the spot ID bytes, so a
     * 5-byte ID sends 9 bytes in all.
     */
    public void connectGateway(String gateway, int gatewayport) throws Exception
    {
        m_Gateway = gateway;

        m_GatewaySocket = new Socket(gateway, gatewayport);

        m_GatewayRequestStream = m_GatewaySocket.getOutputStream();
        m_GatewayReplyStream = m_GatewaySocket.getInputStream();

        // Login
        byte[] buserid = OTypeCoder.toBytes(m_SpotID);
        byte[] blen = new byte[4];

        OTypeCoder.toBytes(buserid.length, blen, 0);

        m_GatewayRequestStream.write(blen, 0, 4);
        m_GatewayRequestStream.write(buserid, 0, buserid.length);

        m_GatewayRequestStream.flush();

        m_LastActivity = System.currentTimeMillis();
    }


    /**
     * Synchronized with sendMessage so an OPENPORT command never interleaves with an outgoing
     * message on the request stream; the gateway answers with a 4-byte port ID.
     */
    public synchronized ORelayTunnelHostPort openPort(String targethost, int targetport) throws Exception
    {
        byte[] bport = new byte[4];

        // Blocking mode, so the port ID read waits instead of failing on the 1 ms poll timeout
        // that processMessage may have left set.
        m_GatewaySocket.setSoTimeout(0);

        OTypeCoder.toBytes(targetport, bport, 0);

        m_GatewayRequestStream.write(OPENPORT);

        byte[] bportid = new byte[4];

        m_GatewayReplyStream.read(bportid);

        int portid = OTypeCoder.toInt(bportid, 0);

        ORelayTunnelHostPort port = new ORelayTunnelHostPort();

        port.m_Gateway = m_Gateway;
        port.m_GatewayPortID = portid;

        port.m_Target = targethost;
        port.m_TargetPort = targetport;

        // Registered under the gateway's port ID so a later MSG_CONNECT carrying that ID finds
        // this target.
        m_Ports.put(new Integer(portid), port);

        if(targethost.equals("portalxp"))
        {
            System.out.println("URL: http://"+port.m_Gateway+"/"+m_SpotID);
            System.out.println("Port="+port.m_GatewayPortID);

        }else
        {
            System.out.println("Opened tunnel for "+port.m_Target+":"+port.m_TargetPort+" at "+port.m_Gateway+":"+port.m_GatewayPortID);
        }

        m_LastActivity = System.currentTimeMillis();

        return port;
    }


    /**
     * Returns false when no byte arrives within the 1 ms timeout, at end of stream, on an unknown
     * type, or after a socket error, which also marks the tunnel closed; otherwise the result is
     * that of onConnect or onRequest.
     */
    public boolean processMessage() throws Exception
    {
        // Get the message type
        int msgid = 0;

        try
        {
            m_GatewaySocket.setSoTimeout(1);

            msgid = m_GatewayReplyStream.read();

            if(msgid == -1)
            {
                return false;   // Nothing
            }
        }
        catch(SocketTimeoutException timeout)
        {
            return false;
        }
        catch(SocketException e)
        {
            // This tunnel is now closed
            m_Closed = true;

            return false;
        }

        // Only a type byte that actually arrived counts as activity, so empty polls let isActive
        // run out.
        m_LastActivity = System.currentTimeMillis();

        if(msgid == MSG_CONNECT)
        {    return onConnect();}
        else if(msgid == MSG_REQUEST)
        {    return onRequest();}

        return false;
    }

    // Read blocking
    private boolean readReplyBytes(byte[] buf, int size) throws IOException
    {
        // Loops because one read may return fewer bytes than asked, e.g. a 4-byte field arriving
        // as 3 then 1; end of stream marks the tunnel closed and returns false.
        int read = 0;

        while(read < size)
        {
            int chunk = m_GatewayReplyStream.read(buf, read, size - read);

            if(chunk == -1)
            {
                m_Closed = true;

                return false;
            }

            read += chunk;
        }

        return true;
    }

    /**
     * Reads the port ID and the gateway port to dial back to, then serves the connection one of
     * three ways chosen by the port's target, each handed to the session pool so the caller can
     * return to polling.
     */
    public boolean onConnect() throws Exception
    {
        byte[] bportid = new byte[4];
        byte[] bmapport = new byte[4];

        // Block while reading the reply
        m_GatewaySocket.setSoTimeout(0);

        if(!readReplyBytes(bportid, 4)) return false;

        int portid = OTypeCoder.toInt(bportid, 0);

        if(!readReplyBytes(bmapport, 4)) return false;

        int accept_port = OTypeCoder.toInt(bmapport, 0);

        // Connect back to the gateway and use this socket to serve
        ORelayTunnelHostPort port  = (ORelayTunnelHostPort)m_Ports.get(new Integer(portid));

        if(port.m_Target.equals("portalxp"))
        {
            OTCPHost host = new OTCPHost(port.m_TargetPort);

            host.setClient(port.m_Gateway, accept_port, OPortalXP.getInstance().usesSecureSocket(port.m_Target, port.m_TargetPort));

            ORelayTunnelSession.runSession(host);


        }else if(port.m_Target.startsWith(PEER_RELAY_TARGET))
        {
            // Negotiate a peer to peer connection with the requester
            OPeerSession peer_session = new OPeerSession();

            Socket reception_socket = new Socket();

            // Peer targets also dial the gateway's accept port, but use that socket only to
            // negotiate a peer session, whose secured streams then carry the traffic.
            SocketAddress sockadr = new InetSocketAddress(port.m_Gateway, accept_port);

            reception_socket.connect(sockadr);

            if(!peer_session.accept(reception_socket))
            {
                System.err.println("["+DateFormat.getInstance().format(new Date())+"] ORelayTunnelHost: Failed to establish p2p connection");
                return false;
            }
            System.out.println("["+DateFormat.getInstance().format(new Date())+"] ORelayTunnelHost: Established p2p session.");

            OSecurePeerSession secure_session = new OSecurePeerSession(peer_session);

            // Strips the prefix, so "PEER_RELAY:portalxp" leaves portalxp and "PEER_RELAY:db"
            // leaves db as the host to relay to.
            String target = port.m_Target.substring(PEER_RELAY_TARGET.length());

            if(target.equals("portalxp"))
            {
                IDatagramListener listener = OPortalXP.getInstance().getDatagramListener(port.m_TargetPort);

                if(listener != null)
                {    peer_session.setDatagramListener(listener);}

                peer_session.start();

                // Serve the target port over the secure peer session
                OTCPHost host = new OTCPHost(port.m_TargetPort);

                host.setStreamSession(secure_session);

                ORelayTunnelSession.runSession(host);

            }else
            {
                peer_session.start();

                OTCPRelay relay = new OTCPRelay();

                relay.setClient(target, port.m_TargetPort, OPortalXP.getInstance().usesSecureSocket(port.m_Target, port.m_TargetPort));

                relay.bindServer(null, secure_session.getInputStream(), secure_session.getOutputStream());

                relay.setTimeout(15*60*1000);   // 15 minute timeout
                relay.setOutputStreamDataSize(14500);

                ORelayTunnelSession.runSession(relay);
            }

        }else  // This is a normal pass through
        {
            // Plain pass-through: one end of the relay is the gateway's accept port, the other a
            // new socket to the target host and port.
            OTCPRelay relay = new OTCPRelay();

            relay.setClient(port.m_Gateway, accept_port, OPortalXP.getInstance().usesSecureSocket(port.m_Target, port.m_TargetPort));

            Socket target_socket = new Socket(port.m_Target, port.m_TargetPort);

            InputStream target_input = target_socket.getInputStream();
            OutputStream target_output = target_socket.getOutputStream();

            relay.bindServer(target_socket, target_input, target_output);

            ORelayTunnelSession.runSession(relay);
        }

        return true;
    }

    /**
     * Reads the frame sendMessage writes after its type byte: 4-byte length and to address, 4-byte
     * length and from address, 4-byte length and message, 4-byte session ID, then one terminate
     * byte; a 3-byte to address thus takes 7 bytes. Any short read returns false and marks the
     * tunnel closed.
     */
    public boolean onRequest() throws Exception
    {
        byte[] blen_sz_to_address = new byte[4];

        if(!readReplyBytes(blen_sz_to_address, 4)) return false;

        int len_sz_to_address = OTypeCoder.toInt(blen_sz_to_address, 0);

        byte[] sz_to_address = new byte[len_sz_to_address];

        if(!readReplyBytes(sz_to_address, len_sz_to_address)) return false;

        String to_address = OTypeCoder.toString(sz_to_address);

        byte[] blen_sz_from_address = new byte[4];

        if(!readReplyBytes(blen_sz_from_address, 4)) return false;

        int len_sz_from_address = OTypeCoder.toInt(blen_sz_from_address, 0);

        byte[] sz_from_address = new byte[len_sz_from_address];

        if(!readReplyBytes(sz_from_address, len_sz_from_address)) return false;

        String from_address = OTypeCoder.toString(sz_from_address);

        byte[] blen_msg = new byte[4];

        if(!readReplyBytes(blen_msg, 4)) return false;

        int len_msg = OTypeCoder.toInt(blen_msg, 0);

        byte[] msg = new byte[len_msg];

        if(!readReplyBytes(msg, len_msg)) return false;

        byte[] bsessionid = new byte[4];

        if(!readReplyBytes(bsessionid, 4)) return false;

        int sessionid = OTypeCoder.toInt(bsessionid, 0);

        // Last byte is a indicator if this is the terminal request
        int iterminate = m_GatewayReplyStream.read();

        if(iterminate == -1)
        {
            m_Closed = true;

            return false;
        }

        // Recorded senders make getDeliveryCost return 10 for later messages addressed to them.
        if(iterminate == 0)
        {
            // If the sender has not specified this is terminal keep track of the address
            // so we know we can talk back to them
            m_ReplyAddresses.add(from_address);
        }

        // Route the message
        return WelroVexMessenger.getInstance().deliverRequest(this, new OMessageAddress(to_address), new OMessageAddress(from_address), msg, sessionid);
    }

    public void close()
    {
        try
        {
            if(m_GatewaySocket != null)
            {     m_GatewaySocket.close();}
        }catch(Exception e){}
    }

    public boolean isClosed()
    {
        return m_Closed;
    }

    /**
     * A URI recorded as a non-terminal sender costs 10, anything else 1000; both are below the
     * 2500 that ORelayTunnelMessageTransportFactory quotes for a new tunnel.
     */
    public int getDeliveryCost(OMessageAddress to_address)
    {
        if(m_ReplyAddresses.contains(to_address.m_URI))
        {    return 10;} // Very low cost

        return 1000;
    }

    public long getLastActivity()
    {
        return m_LastActivity;
    }

    public boolean isLive() throws Exception
    {
        // Still available until a read fails
        return !m_Closed;
    }

    /**
     * Synchronized with openPort so frames are written whole. Sends REQUEST when sessionid is
     * above 0 and REPLY otherwise, then the fields onRequest reads; terminate true sends 1, false
     * sends 0.
     */
    public synchronized void sendMessage(OMessageAddress to_address, OMessageAddress from_address, byte[] msg, int sessionid, boolean terminate) throws Exception
    {
        m_GatewaySocket.setSoTimeout(0);

        byte[] sz_to_address = OTypeCoder.toBytes(to_address.m_URI);
        byte[] blen_sz_to_address = new byte[4];

        OTypeCoder.toBytes(sz_to_address.length, blen_sz_to_address, 0);

        byte[] sz_from_address = OTypeCoder.toBytes(from_address.m_URI);
        byte[] blen_sz_from_address = new byte[4];

        OTypeCoder.toBytes(sz_from_address.length, blen_sz_from_address, 0);

        byte[] blen_msg = new byte[4];

        OTypeCoder.toBytes(msg.length, blen_msg, 0);

        byte[] bsessionid = new byte[4];

        OTypeCoder.toBytes(sessionid, bsessionid, 0);

        int iterminate = 0;

        if(terminate) iterminate = 1;

        if(sessionid > 0)
        {
            m_GatewayRequestStream.write(REQUEST);

        }else  // Request without a reply
        {
            m_GatewayRequestStream.write(REPLY);
        }

        m_GatewayRequestStream.write(blen_sz_to_address);
        m_GatewayRequestStream.write(sz_to_address);

        m_GatewayRequestStream.write(blen_sz_from_address);
        m_GatewayRequestStream.write(sz_from_address);

        m_GatewayRequestStream.write(blen_msg);
        m_GatewayRequestStream.write(msg);

        m_GatewayRequestStream.write(bsessionid);

        m_GatewayRequestStream.write(iterminate);

        m_GatewayRequestStream.flush();
    }

    Socket m_GatewaySocket;
    String m_Gateway;
    /**
     * Maps Integer gateway port IDs from openPort to their ORelayTunnelHostPort.
     */
    HashMap m_Ports = new HashMap();

    InputStream m_GatewayReplyStream;
    OutputStream m_GatewayRequestStream;
    int m_TCPTimeout;

    String m_SpotID;
    boolean m_Closed = false;

    /**
     * Set by connectGateway, openPort and each received type byte; read by isActive and
     * getLastActivity.
     */
    long m_LastActivity;
    long m_TunnelInactivityTimeout = 30000;  // Default is 30 seconds

    /**
     * URIs of senders whose requests were not terminal; entries are only ever added.
     */
    Vector m_ReplyAddresses = new Vector();     // Cache of the reply addresses
}
