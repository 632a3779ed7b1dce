package com.welrovex.system;

/**
 * Performs a request given ctype, source and reference bytes, returning a byte array.
 */
public interface IRequestTarget {
	public byte[] doRequest(String ctype, String source, byte[] reference) throws Exception;
}
