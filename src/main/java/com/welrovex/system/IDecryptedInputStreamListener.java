package com.welrovex.system;

/**
 * Callback that receives plain data as a byte array slice given by offset and length.
 */
public interface IDecryptedInputStreamListener {
	public void onPlainData(byte[] buf, int offset, int len);
}
