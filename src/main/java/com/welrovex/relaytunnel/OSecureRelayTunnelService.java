/*
 * Creates an OSecureRelayTunnelSession for each incoming connection, always tied to the OPortalXP
 * instance from getPortal, whether the connection arrives as a raw socket or as an existing stream
 * session.
 */
package com.welrovex.relaytunnel;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OServer;
import com.welrovex.server.OServerSession;
import com.welrovex.server.OService;
import com.welrovex.server.OServiceContext;
import com.welrovex.system.IStreamSession;

import java.net.Socket;

public class OSecureRelayTunnelService extends OService
{
    public OSecureRelayTunnelService(OServiceContext service_context)
    {
        super(service_context);
        m_ServiceContext = service_context;
    }

    public OServiceContext getServiceContext()
    {
        return m_ServiceContext;
    }

    public void close()
    {
        // Nothing to close by default
    }

    public OServer getPortal()
    {    return OPortalXP.getInstance();}

    public int getPort()
    {
        return m_Port;
    }

    public void setPort(int port)
    {
        m_Port = port;
    }

    /**
     * Both overloads build the session the same way and differ only in which bind they call before
     * returning it.
     */
    public OServerSession newSession(Socket socket) throws Exception
    {
        OServerSession session = new OSecureRelayTunnelSession(getPortal());

        session.bind(socket);

        return session;
    }

    public OServerSession newSession(IStreamSession stream) throws Exception
    {
        OServerSession session = new OSecureRelayTunnelSession(getPortal());

        session.bind(stream);

        return session;
    }

    OServiceContext m_ServiceContext;
    int m_Port;
}
