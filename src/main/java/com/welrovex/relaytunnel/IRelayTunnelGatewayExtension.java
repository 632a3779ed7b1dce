package com.welrovex.relaytunnel;

import com.welrovex.system.CacheObject;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * A handler of gateway web requests, chosen by ORelayTunnelGatewaySession
 * from the request's "class" argument, "op" or "/channels/" path.
 */
public interface IRelayTunnelGatewayExtension
{
	public CacheObject serviceReply(ORelayTunnelGatewaySession session, String method, String spot, String path, Hashtable args, HashMap headers, CacheObject request) throws Exception;
}
