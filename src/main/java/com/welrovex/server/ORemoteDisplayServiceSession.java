package com.welrovex.server;

/**
 * A session of the remote display service. So far only IRemoteDisplayServiceSessionListener names
 * it.
 */
public class ORemoteDisplayServiceSession extends OServerSession
{
	public ORemoteDisplayServiceSession(OServer server)
	{
		super(server);
	}
}
