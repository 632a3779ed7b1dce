/*
 * Ties the portal's service lifecycle to the deployment. Before services start, a deployment at
 * stage 1 with autostart is started. When services stop, one at stage 2 is stopped.
 */
package com.solleren.server;

import com.welrovex.portalxp.IPortalListener;
import com.welrovex.portalxp.OPortalXP;
import com.solleren.deployment.OSolleRenDeployment;

public class OSolleRenPortalListener implements IPortalListener {
	
	@Override
	public void onBeforeInitServices(OPortalXP portalxp) {
		
		int stage = OSolleRenDeployment.getInstance().getStage();
		// Any other stage, including the default 0, is not started here.
		if (stage == 1) {
			boolean autostart = OSolleRenDeployment.getInstance().isAutostart();
			if (autostart) {
				OSolleRenDeployment.getInstance().start();
			}
		}
		
		
	}
	
	@Override
	public void onInitCustomServices(OPortalXP portalxp) throws Exception {
		
	}
	
	@Override
	public void onAfterInitServices(OPortalXP portalxp) {
		
	}
	
	@Override
	public void onStopServices(OPortalXP portalxp) {
		int stage = OSolleRenDeployment.getInstance().getStage();
		if (stage == 2) {
			OSolleRenDeployment.getInstance().stop();
		}
	}
	
	@Override
	public void onAfterStopServices(OPortalXP portalxp) {
		
	}
	
}
