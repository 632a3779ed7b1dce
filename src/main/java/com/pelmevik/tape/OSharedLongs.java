/*
 * A lazily created singleton that returns a new long array on each request; release does nothing,
 * so buffers are left to garbage collection.
 */
package com.pelmevik.tape;

public class OSharedLongs
{
	static OSharedLongs g_Instance;
	
	public static OSharedLongs getInstance()
	{
		if(g_Instance == null)
			g_Instance = new OSharedLongs();
		
		return g_Instance;
	}
	
	public synchronized long[] getSharedLongs(int size)
	{
		return new long[size];
	}
	
	public void releaseSharedLongs(long[] buf)
	{
		
	}
}
