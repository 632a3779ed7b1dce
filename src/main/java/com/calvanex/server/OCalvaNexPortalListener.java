/*
 * Portal lifecycle hook that starts the OCalvaNexDeployment and OVMMeshDeployment singletons
 * before services initialise and stops them when services stop. Both steps handle them in that
 * same order.
 */
package com.calvanex.server;

import com.calvanex.deployment.OCalvaNexDeployment;
import com.welrovex.deployment.IDeployment;
import com.welrovex.portalxp.IPortalListener;
import com.welrovex.portalxp.OPortalXP;
import com.zenvavik.deployment.OVMMeshDeployment;

public class OCalvaNexPortalListener implements IPortalListener
{

    public void onInitCustomServices(OPortalXP portal) throws Exception
    {
    }

    public void onAfterInitServices(OPortalXP portal)
    {

    }

    public void onBeforeInitServices(OPortalXP portal)
    {
        startDeployment(OCalvaNexDeployment.getInstance());
        startDeployment(OVMMeshDeployment.getInstance());
    }

    public void onAfterStopServices(OPortalXP portal)
    {

    }

    public void onStopServices(OPortalXP portal)
    {
        stopDeployment(OCalvaNexDeployment.getInstance());
        stopDeployment(OVMMeshDeployment.getInstance());
    }

    /**
     * Starts a deployment only when it asks for autostart; the boolean result of start is ignored.
     */
    private void startDeployment(IDeployment deployment)
    {
        boolean autostart = deployment.isAutostart();
        if(autostart)
            deployment.start();
    }

    /**
     * The result of stop is ignored, so a failure shows only through what the deployment itself
     * records.
     */
    private void stopDeployment(IDeployment deployment)
    {
        int stage = deployment.getStage();
        // only a started deployment is stopped
        if(stage == 2)
            deployment.stop();
    }
}
