/*
 * Enumerates four constants that classify a spot; no behavior is attached to them.
 */
package com.welrovex.directory;

public enum ESpotType 
{
	SPOT,
	STATUS_SERVER,
	DOMAIN_ROOT,
	CLUSTERMESH_ROOT
}
