/*
 * Device context giving a current-instance lookup, host and device numbers, and the related user
 * context.
 */
package com.welrovex.portalxp;

public class ODeviceContext
{
	public static ODeviceContext getCurrentDeviceContext()
	{ return null;}
	
	public int getHost()
	{ return 0; }
	
	public int getDeviceID()
	{ return 0; }
	
	public OUserContext getUserContext()
	{ return null;}
}
