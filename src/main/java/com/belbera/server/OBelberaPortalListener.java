/*
 * Portal lifecycle hooks that start and stop the Belbera deployment and service. Before services
 * start, a deployment at stage 1 is started if it is set to autostart; the Belbera service is then
 * started as a custom service, and on stop only a deployment at stage 2 is stopped.
 */
package com.belbera.server;

import com.belbera.common.OBelberaRuntime;
import com.belbera.deployment.OBelberaDeployment;
import com.welrovex.portalxp.IPortalListener;
import com.welrovex.portalxp.OPortalXP;

public class OBelberaPortalListener implements IPortalListener
{
	public void onBeforeInitServices (OPortalXP portal) 
	{ 	
		int stage = OBelberaDeployment.getInstance ().getStage ();
		if (stage == 1)
		{
			boolean autostart = OBelberaDeployment.getInstance ().isAutostart ();
			if (autostart) 
				OBelberaDeployment.getInstance ().start ();
		}
	}
	
	public void onInitCustomServices (OPortalXP portal) throws Exception
	{
		portal.startService (OBelberaRuntime.getInstance ().getBelberaService ());
	}

	public void onAfterInitServices (OPortalXP portal) 
	{
	}

	public void onStopServices (OPortalXP portal)
	{		
		int stage = OBelberaDeployment.getInstance ().getStage ();		
		if (stage == 2) 			
			OBelberaDeployment.getInstance ().stop ();		
	}
	
	public void onAfterStopServices (OPortalXP portal) 
	{
	}
}
