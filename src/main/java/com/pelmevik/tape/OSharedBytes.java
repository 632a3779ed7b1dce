/*
 * A lazily created singleton that returns a new byte array on each request; release does nothing,
 * so buffers are left to garbage collection.
 */
package com.pelmevik.tape;

public class OSharedBytes
{
	static OSharedBytes g_Instance;
	
	public static OSharedBytes getInstance()
	{
		if(g_Instance == null)
			g_Instance = new OSharedBytes();
		
		return g_Instance;
	}
	
	public synchronized byte[] getSharedBytes(int size)
	{
		return new byte[size];
	}
	
	public void releaseSharedBytes(byte[] buf)
	{
		
	}
}
