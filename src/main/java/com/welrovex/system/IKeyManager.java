package com.welrovex.system;

import java.net.ServerSocket;

/**
 * Creates an SSL server socket for a given port number; any failure is thrown.
 */
public interface IKeyManager {
	public ServerSocket createSSLServerSocket(int port) throws Exception;
}
