package com.welrovex.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * StreamSession : A session exposing an input and an output
 * stream, which can be checked for liveness and closed.
 */
public interface IStreamSession 
{
	/**
	 * Even the liveness check can throw IOException, so callers must handle it.
	 */
	public boolean isLive() throws IOException;
	public void close() throws IOException;
	public InputStream getInputStream() throws IOException;
	public OutputStream getOutputStream() throws IOException;
}
