/*
 * Couples the deployment to the portal's service lifecycle. Before services start, a deployment at
 * stage 1 with autostart set is started. The runtime's PelmeVik service is then started as a
 * custom service. On stop, a deployment at stage 2 is stopped.
 */
package com.pelmevik.server;

import com.welrovex.portalxp.IPortalListener;
import com.welrovex.portalxp.OPortalXP;
import com.pelmevik.common.OPelmeVikRuntime;
import com.pelmevik.deployment.OPelmeVikDeployment;

public class OPelmeVikPortalListener implements IPortalListener 
{
	public OPelmeVikPortalListener()
	{
	
	}
	
	public void onBeforeInitServices(OPortalXP portalxp)
	{
		int stage=OPelmeVikDeployment.getInstance().getStage();	
			if(stage==1)
		{
			boolean autostart=OPelmeVikDeployment.getInstance().isAutostart();
			// Stage 1 alone does not start the deployment; autostart must also be set.
			if(autostart)
			{
				OPelmeVikDeployment.getInstance().start();
			}
				}
			}

	public void onInitCustomServices(OPortalXP portalxp) throws Exception
	{
		portalxp.startService(OPelmeVikRuntime.getInstance().getPelmeVikService());
	}
	
	public void onAfterInitServices(OPortalXP portalxp)
	{
	
	}
			
	public void onStopServices(OPortalXP portalxp)
	{
			int stage=OPelmeVikDeployment.getInstance().getStage();
			if(stage==2)
			{
			OPelmeVikDeployment.getInstance().stop();
		}
	}

	public void onAfterStopServices(OPortalXP portalxp)
	{
	
	}
	
	
}
