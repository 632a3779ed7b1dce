package com.welrovex.deployment;

/**
 * A product deployed into a portal: its configuration, settings and state are imported and
 * exported, and it is started and stopped. Stage 1 is stopped, 2 started.
 */
public interface IDeployment
{
	public int getStage();
	public boolean isAutostart();
	public boolean importConfig(String configurl);
	public boolean importSettings(String settingsdir);
	public boolean install();
	public boolean importState(String statedir);
	public boolean start();
	public boolean stop();
	public boolean exportState(String statedir);
	public boolean exportSettings(String settingsdir);
	public boolean uninstall();
	public String getLastStatusXML();
}
