/*
 * Tick source that is started with a raw tape writer and stopped by shutDown.
 */
package com.belbera.rawtape;

public interface IRawTapeSource {
	void start(IRawTapeWriter writer);
	void shutDown();
}
