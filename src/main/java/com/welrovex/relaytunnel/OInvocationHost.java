package com.welrovex.relaytunnel;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Spot side of the invocation server: registers the spot at the gateway's
 * OInvocationServer and waits there until the gateway invokes it.
 */
public class OInvocationHost
{
    OPortalXP m_Portal;
    Socket m_Socket;
    InputStream m_In;

    public OInvocationHost(OPortalXP portal, String gatewayip, int port, String spotid, int norelayport) throws Exception
    {
        m_Portal = portal;
        m_Socket = new Socket(gatewayip, port);
        m_In = m_Socket.getInputStream();

        // Register: spot id, then the port the spot serves directly (-1 for none)
        OutputStream out = m_Socket.getOutputStream();
        byte[] bspotid = OTypeCoder.toBytes(spotid);
        byte[] bint = new byte[4];
        OTypeCoder.toBytes(bspotid.length, bint, 0);
        out.write(bint);
        out.write(bspotid);
        OTypeCoder.toBytes(norelayport, bint, 0);
        out.write(bint);
        out.flush();
    }

    /**
     * Blocks until the gateway invokes the spot or the portal stops;
     * peer invocations are handed to the portal meanwhile.
     */
    public void acceptCall(OPortalXP portal) throws Exception
    {
        try
        {
            m_Socket.setSoTimeout(1000);
            while (portal.isLive())
            {
                int cmd;
                try
                {
                    cmd = m_In.read();
                }
                catch (SocketTimeoutException e)
                {
                    continue;
                }
                if (cmd == -1)
                {
                    throw new IOException("Invocation server closed the connection");
                }
                if (cmd == OInvocationServer.INVOKE)
                {
                    return;
                }
                if (cmd == OInvocationServer.INVOKE_PEER)
                {
                    m_Socket.setSoTimeout(0);
                    byte[] bport = new byte[4];
                    int read = 0;
                    while (read < 4)
                    {
                        int chunk = m_In.read(bport, read, 4 - read);
                        if (chunk == -1) throw new IOException("Invocation server closed the connection");
                        read += chunk;
                    }
                    m_Socket.setSoTimeout(1000);
                    portal.onPeerInvoke(OTypeCoder.toInt(bport, 0));
                }
            }
        }
        finally
        {
            m_Socket.close();
        }
    }
}
