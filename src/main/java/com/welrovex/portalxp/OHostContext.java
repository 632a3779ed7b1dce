package com.welrovex.portalxp;

// Container class to encapsulate the static shared context between all Hosts
 
public class OHostContext
{
	/**
	 * Holds no state of its own; the portal is looked up again on each call.
	 */
	public OPortalXP getPortal() { return OPortalXP.getInstance(); }
}
