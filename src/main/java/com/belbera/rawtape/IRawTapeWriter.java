package com.belbera.rawtape;

/**
 * controller of the raw tape writer. Normally, it is possible to have more than one IRawTapeWriter
 * synchronized at one writeTick command. This is for best synchronization among multiple streams
 * (field streams).
 */
public interface IRawTapeWriter {
	/**
	 * tick is one packed 64-bit word laid out as described in ORawTapeSource.
	 */
	public void writeTick(long tick);
	public void shutDown();
}
