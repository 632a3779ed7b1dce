/*
 * Contract for a task that is started with arguments, queried and stopped.
 */
package com.welrovex.server;

public interface IScheduledTask {
	public boolean isRunning();
	public void startTask(String[] args) throws Exception; 
	public void stopTask();
}
