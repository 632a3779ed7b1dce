package com.welrovex.server;

import com.welrovex.client.ORemoteORB;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.IStreamSession;

import java.net.Socket;

/**
 * Desktop ORB service: the desktop host program connects here, and its connection becomes the
 * portal's desktop ORB, through which the clients of com.welrovex.client drive the host.
 */
public class ORemoteORBService extends OService
{
	int			m_Port;

	public ORemoteORBService(int port, OServiceContext context)
	{
		super(context);
		m_Port = port;
	}

	public int	getPort()
	{
		return(m_Port);
	}

	public void setPort(int port)
	{
		m_Port = port;
	}

	/**
	 * The session is not bound to the socket, so the socket stays open for the ORB when the
	 * session ends.
	 */
	public OServerSession newSession(final Socket socket)throws Exception
	{
		return new OServerSession(getPortal())
		{
			public void main() throws Exception
			{
				ORemoteORB orb = new ORemoteORB(socket);
				orb.initSession();
				OPortalXP.getInstance().setDesktopORB(orb);
			}
		};
	}

	/**
	 * ORemoteORB runs over a socket only: a stream gets no session.
	 */
	public OServerSession newSession(IStreamSession stream)throws Exception
	{
		return(null);
	}
}
