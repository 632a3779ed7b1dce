/*
 * Keeps every profile by ID and stores them as one XML document,
 * /pelmevik/directory/OPelmeVikDirectory.xml, on the root storage server as the root user. The
 * constructor loads that document and saveDirectory writes the whole map back. The changing
 * methods only touch memory, so callers must save afterwards. setPelmeVikZone keeps zone
 * membership in the server lists of solleren, belbera and streamcalc profiles, and the desk-broker
 * methods record each link on both profiles. The public lookup and change methods are synchronized
 * on the instance.
 */
package com.pelmevik.directory;

import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.IXMLEntity;
import com.pelmevik.common.OPelmeVikException;

import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

public class OPelmeVikDirectory implements IXMLEntity
{
	/**
	 * If loading fails, the constructor throws, g_Instance stays null and the next call tries to
	 * load again.
	 */
	public static OPelmeVikDirectory getInstance()
	{
		if (g_Instance==null)
		{
			g_Instance = new OPelmeVikDirectory();
		}
		return g_Instance;
	}

	/**
	 * A load failure is printed and thrown on as an unchecked exception, so no directory is created.
	 */
	public OPelmeVikDirectory()
	{
		m_PelmeVikProfiles = new HashMap<String,OPelmeVikProfile>();
		try
		{
			this.loadDirectory();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public synchronized void loadDirectory() throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer server = OWebStorageServer.getStorageServer("root","/pelmevik/");
		// A missing document leaves the directory empty without error.
		if (server.hasDocument(rootuser,"root","/pelmevik/directory/OPelmeVikDirectory.xml"))
		{
			String text = server.loadDocumentAsText(rootuser,"root","/pelmevik/directory/OPelmeVikDirectory.xml");
			ODOM dom = new ODOM();
			dom.createFromFragment(text);
			XMLCursor cursor = dom.newCursor();
			// load adds to the map without clearing it, so a second loadDirectory replaces the IDs
			// present in the document and keeps the others.
			this.load(cursor);
		}
	}

	public synchronized void saveDirectory() throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer server = OWebStorageServer.getStorageServer("root","/pelmevik/");

		StringWriter writer = new StringWriter();
		// The text is built first, so an exception from save leaves the stored document untouched.
		this.save(writer);
		String s = writer.toString();

		server.saveDocumentAsText(rootuser,"root","/pelmevik/directory/OPelmeVikDirectory.xml",s);
	}

	public synchronized OPelmeVikProfile getPelmeVikProfile(String id)
	{
		return m_PelmeVikProfiles.get(id);
	}

	public synchronized void setPelmeVikZone(String id, String newzone)
		throws OPelmeVikException
	{
		// id must name a loaded profile.
		OPelmeVikProfile profile = this.getPelmeVikProfile(id);
		String oldzone = profile.getZone();
		if (oldzone!=null)
		{
			if (oldzone.equals(newzone))
			{
				return; // Already in that zone - nothing changes
			}
			// Quitting runs while the profile still holds its old zone, and joining runs after
			// setZone. Example: "s1" of service belbera moving from z1 to z2 is removed from every
			// solleren, belbera or streamcalc profile in z1, itself included, and added to each
			// one in z2.
			this.onPelmeVikQuitZone(id,oldzone);
		}
		// A profile with no zone yet only joins.
		profile.setZone(newzone);
		this.onPelmeVikJoinZone(id,newzone);
	}

	private void onPelmeVikQuitZone(String id,String oldzone)
	{
		Iterator iter = m_PelmeVikProfiles.keySet().iterator();
		while (iter.hasNext())
		{
			String key = (String) iter.next();
			OPelmeVikProfile profile = m_PelmeVikProfiles.get(key);
			String service = profile.getService();
			if ( service.equals("solleren") ||
				 service.equals("belbera") ||
				 service.equals("streamcalc"))
			{
				String zone = profile.getZone();
				if (zone.equals(oldzone))
				{
					profile.removeServer(id);
				}
			}
		}
	}

	private void onPelmeVikJoinZone(String id,String newzone)
	{
		Iterator iter = m_PelmeVikProfiles.keySet().iterator();
		while (iter.hasNext())
		{
			String key = (String) iter.next();
			OPelmeVikProfile profile = m_PelmeVikProfiles.get(key);
			String service = profile.getService();
			if ( service.equals("solleren") ||
				 service.equals("belbera") ||
				 service.equals("streamcalc"))
			{
				String zone = profile.getZone();
				if (zone.equals(newzone))
				{
					// addServer does not check for duplicates; the early return for an unchanged
					// zone keeps a repeat call from adding the ID again.
					profile.addServer(id);
				}
			}
		}
	}

	public synchronized void addDeskBrokerToPelmeVik(String pelmevik_id,String deskbroker_id)
	{
		OPelmeVikProfile pelmevik_profile = this.getPelmeVikProfile(pelmevik_id);
		// The check keeps both sides free of duplicate entries when the same link is added twice.
		if (pelmevik_profile.hasDeskBroker(deskbroker_id))
		{
			return;
		}
		pelmevik_profile.addDeskBroker(deskbroker_id);
		OPelmeVikProfile deskbroker_profile = this.getPelmeVikProfile(deskbroker_id);
		// deskbroker_id must also name a loaded profile.
		deskbroker_profile.addServer(pelmevik_id);
	}

	public synchronized void removeDeskBrokerFromPelmeVik(String pelmevik_id,String deskbroker_id)
	{
		OPelmeVikProfile pelmevik_profile = this.getPelmeVikProfile(pelmevik_id);
		// Removal tolerates entries missing on either side.
		pelmevik_profile.removeDeskBroker(deskbroker_id);
		OPelmeVikProfile deskbroker_profile = this.getPelmeVikProfile(deskbroker_id);
		deskbroker_profile.removeServer(pelmevik_id);
	}

	@Override
	public IXMLEntity createChild(String child_tag) throws Exception
	{
		return null;
	}

	@Override
	public void load(XMLCursor parent) throws Exception
	{
		// Only OPelmeVikProfile elements are read. If an ID appears twice, the later element
		// wins.
		XMLCursor child = parent.getChild(0);
		while (child.isNull()==false)
		{
			if (child.isElement())
			{
				String tag = child.getElementNameString();
				if (tag.equals("OPelmeVikProfile"))
				{
					String id = child.getAttributeStringValue("ID");
					OPelmeVikProfile profile = new OPelmeVikProfile();
					profile.load(child);
					m_PelmeVikProfiles.put(id,profile);
				}
			}
			child.gotoNextSibling();
		}
	}

	@Override
	public void save(Writer writer) throws Exception
	{
		// Profiles follow HashMap iteration order, which is unspecified.
		writer.write("<"+this.getElementTag()+">");

		Iterator iter = m_PelmeVikProfiles.keySet().iterator();
		while(iter.hasNext())
		{
			String id = (String) iter.next();
			OPelmeVikProfile profile = m_PelmeVikProfiles.get(id);
			profile.save(writer);
		}

		writer.write("</"+this.getElementTag()+">");
	}

	@Override
	public String getElementTag() throws Exception
	{
		return "OPelmeVikDirectory";
	}

	HashMap<String,OPelmeVikProfile> m_PelmeVikProfiles;

	static OPelmeVikDirectory g_Instance;
}
