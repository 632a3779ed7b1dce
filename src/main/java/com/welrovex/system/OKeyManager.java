package com.welrovex.system;

import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * <p>Title: System</p>
 * <p>Description: General System/Utility Classes</p>
 */

public class OKeyManager implements IKeyManager
{
	private static final String KEYSTORE = "/keys/WelroVexSSLCert";
	// the passwords are settings of the machine that holds the key store
	private static final String KEYSTOREPW = "welrovex.keystore.password";
	private static final String KEYPW = "welrovex.key.password";
	
	@Override
	public ServerSocket createSSLServerSocket(int port) throws Exception
	{
		String keystorepw = System.getProperty(KEYSTOREPW, "");
		return createSSLServerSocket(port, KEYSTORE, keystorepw.toCharArray(), System.getProperty(KEYPW, keystorepw).toCharArray());
	}
	
	public ServerSocket createSSLServerSocket(int port, String keyStoreFile, char[] keyStorePasswd, char[] keyPasswd) 
		throws Exception
	{
		// Set up key manager factory to use our key store
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(
			ResourceManager.getSystemInstance().getInputStream(keyStoreFile), keyStorePasswd);
		KeyManagerFactory kmf =
			KeyManagerFactory.getInstance("SunX509");
		kmf.init(keyStore, keyPasswd);
	
		// Initialize the SSLContext to work with key
		// managers.
		SSLContext sslc = SSLContext.getInstance("TLS");
		sslc.init(kmf.getKeyManagers(), null, null);
	
		// create sslServerSocketfactory
		ServerSocketFactory ssf = sslc.getServerSocketFactory();
		
		return (SSLServerSocket)ssf.createServerSocket(port);
	}
}
