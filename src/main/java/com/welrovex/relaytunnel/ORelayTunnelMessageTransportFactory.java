package com.welrovex.relaytunnel;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.IMessageTransport;
import com.welrovex.system.IMessageTransportFactory;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.OStreamMessageTransport;
import com.welrovex.system.WelroVexMessenger;

public class ORelayTunnelMessageTransportFactory implements IMessageTransportFactory
{
    /**
     * Setting up a tunnel costs more than either delivery cost of an existing host tunnel (10 or
     * 1000).
     */
    public int getInstanceDeliveryCost(OMessageAddress to_address)
    {
        // This is a high value for setting up a tunnel
        return 2500;
    }

    public IMessageTransport newInstance(OMessageAddress to_address) throws Exception
    {
        // Do a relay
        OSecureRelayTunnelSession session = new OSecureRelayTunnelSession(OPortalXP.getInstance());

        session.connect(to_address.m_Spot, "portalxp", OSecureRelayTunnelSession.SECURE_RELAY_TUNNEL_SERVICE_PORT);

        // getSecurityKey returns null here; it is package-private, so a subclass in this package
        // can supply a key.
        session.setKey(getSecurityKey(to_address));

        // The stream stays open after this call: cost 0 for the connected spot, Integer.MAX_VALUE
        // for any other.
        OStreamMessageTransport transport = new OStreamMessageTransport(WelroVexMessenger.getInstance())
        {
            // the stream stays open for later messages, but it reaches only this spot
            public int getDeliveryCost(OMessageAddress address) {return to_address.m_Spot.equals(address.m_Spot) ? 0 : Integer.MAX_VALUE;}
        };

        transport.setSession(session);

        // Session and transport refer to each other, and both links are set before the thread
        // starts.
        session.setTransport(transport);

        Thread session_thread = new Thread(session);

        session_thread.start();

        return transport;
    }

    byte[] getSecurityKey(OMessageAddress to_address)
    {
        // No key is provided
        return null;
    }
}
