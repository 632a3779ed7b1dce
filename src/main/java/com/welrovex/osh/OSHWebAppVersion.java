/*
 * Ties one cached jar file to its own OSHClassLoader, so each version loads its classes apart from
 * the others, and records every instance it creates.
 */
package com.welrovex.osh;

import java.util.ArrayList;

public class OSHWebAppVersion
{
	
	OSHWebApp m_WebApp;
	String m_CachedJarFilename;
	OSHClassLoader m_OSHClassLoader;
	ArrayList m_Instances;
	
	public OSHWebAppVersion(OSHWebApp webapp,String cached_jar_filename)
	{
		
		m_WebApp = webapp;
		m_CachedJarFilename = cached_jar_filename;
		
		String[] jarpaths = new String[1];
		// The path is the jar directory string followed directly by the file name, so the
		// directory must end in a separator.
		jarpaths[0] = m_WebApp.m_Manager.m_JarDir + cached_jar_filename;
		m_OSHClassLoader = new OSHClassLoader(jarpaths);
		m_Instances = new ArrayList();
		
	}
	
	public OSHWebAppInstance newInstance() throws Exception
	{
		
		OSHWebAppInstance instance = new OSHWebAppInstance(this);
		m_Instances.add(instance);
		
		return instance;
		
	}
	
}
