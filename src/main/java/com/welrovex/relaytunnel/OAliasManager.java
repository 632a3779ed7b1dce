package com.welrovex.relaytunnel;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.OAliasStorage;
import com.welrovex.system.ResourceManager;

/**
 * The gateway's alias store: maps an alias to the spot id it stands for.
 */
public class OAliasManager extends OAliasStorage
{
	static OAliasManager g_Instance;

	public static synchronized OAliasManager getInstance() throws Exception
	{
		if (g_Instance == null)
		{
			// A standalone gateway sets the resource folder up through the portal instance.
			OPortalXP.getInstance();
			g_Instance = new OAliasManager(ResourceManager.getSystemInstance().g_RsrcDir + "/" + OAliasManager.class.getPackage().getName().replace('.', '/') + "/OAliasManager");
		}
		return g_Instance;
	}

	public OAliasManager(String rootpath) throws Exception
	{
		super(rootpath);
	}

	// The spot id, or null when the alias is unknown
	public String lookupSpot(String alias) throws Exception
	{
		return lookup(alias);
	}
}
