/*
 * Reports a buffered data count; EncryptedOutputStream forwards this query to a wrapped stream
 * that implements it.
 */
package com.welrovex.system;

public interface IBufferedOutputStream  {
	public int getBufferedDataSize();
}
