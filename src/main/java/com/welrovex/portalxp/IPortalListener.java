package com.welrovex.portalxp;

/*
 * 	Super interface for tracking various state change events in the Portal
 */

public interface IPortalListener
{
	/**
	 * Every callback may throw any Exception, so callers must be ready to handle a failure at each
	 * phase.
	 */
	public void onBeforeInitServices(OPortalXP portal) throws Exception;
	public void onInitCustomServices(OPortalXP portal) throws Exception;
	public void onAfterInitServices(OPortalXP portal) throws Exception;
	public void onStopServices(OPortalXP portal) throws Exception;
	public void onAfterStopServices(OPortalXP portal) throws Exception;
}
