/*
 * Provides one shared storage object for channel images. It builds that object from a
 * transactional stream array under the resource directory plus the shared transactional string
 * map, with the name OReflectServer.
 */
package com.welrovex.p2p;

import com.welrovex.system.OSimpleStorage;
import com.welrovex.system.OTransactionalStreamArray;
import com.welrovex.system.OTransactionalStringMap;
import com.welrovex.system.ResourceManager;

public class OReflectServerStorage
{
	static OReflectServerStorage g_Instance;
	
	OTransactionalStreamArray m_StreamArray;
	OSimpleStorage m_SimpleStorage;
	
	public static OReflectServerStorage getInstance() throws Exception
	{
		if( g_Instance == null )
			g_Instance = new OReflectServerStorage();
		return g_Instance;
	}
	
	public OReflectServerStorage() throws Exception
	{
		// The path is the resource directory plus this package's name with dots turned into
		// slashes, e.g. <rsrc>/com/welrovex/p2p/OReflectServerStorage.
		String root_path = ResourceManager.getSystemInstance().g_RsrcDir + "/" + OReflectServerStorage.class.getPackage().getName().replace( '.', '/' ) + "/OReflectServerStorage";
		m_StreamArray = new OTransactionalStreamArray( root_path );
		m_SimpleStorage = new OSimpleStorage( OTransactionalStringMap.getInstance(), m_StreamArray, "OReflectServer" );	
	}
	
	public OSimpleStorage getSimpleStorage()
	{
		return m_SimpleStorage;
	}
}
