package com.welrovex.portalxp;

import com.welrovex.system.ResourceManager;

public class OUserContext 
{
	// Placeholder for setting the current thread's user context; does nothing
	public static void setCurrentUserContext(OUserContext current)
	{
	}
	
	/**
	 * Every context reports ID 0 and the system resource manager.
	 */
	public ResourceManager getResourceManager()	{ return ResourceManager.getSystemInstance(); }
	public int getID() { return 0; }

}
