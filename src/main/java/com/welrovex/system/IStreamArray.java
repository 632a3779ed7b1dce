/*
 * Declares an indexed list of byte arrays that can be counted, added, read, overwritten or
 * appended to.
 */
package com.welrovex.system;

public interface IStreamArray 
{
	public int getStreamCount() throws Exception;
	public int addStream(byte[] stream) throws Exception;
	public byte[] getStream(int index) throws Exception;
	public void setStream(int index,byte[] stream,boolean append_mode) throws Exception;
}
