/*
 * Holds one directory entry: identity, service, zone, host address, service port, public key and
 * challenge, plus lists of desk-broker IDs and server IDs. load and save map it to an
 * OPelmeVikProfile element with one attribute per field and DeskBroker and Server child elements.
 * Changing the service, the zone or either list stamps m_LastModified with the current time. The
 * other setters leave it alone, and load takes it from the LastModified attribute.
 */
package com.pelmevik.directory;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.IXMLEntity;

import java.io.Writer;
import java.util.ArrayList;

public class OPelmeVikProfile implements IXMLEntity
{
	public String getService()
	{
		return m_Service;
	}
	public void setService(String service)
	{
		m_Service = service;
		m_LastModified = System.currentTimeMillis();
	}
	public String getID()
	{
		return m_ID;
	}
	public void setID(String id)
	{
		m_ID = id;
	}
	public String getZone()
	{
		return m_Zone;
	}
	public void setZone(String zone)
	{
		m_Zone = zone;
		m_LastModified = System.currentTimeMillis();
	}
	public String getHostIP()
	{
		return m_HostIP;
	}
	public void setHostIP(String hostip)
	{
		m_HostIP = hostip;
	}

	public int getPelmeVikServicePort()
	{
		return m_PelmeVikServicePort;
	}
	public void setPelmeVikServicePort(int port)
	{
		m_PelmeVikServicePort = port;
	}

	public long getLastModified()
	{
		return m_LastModified;
	}

	public String getPublicKey()
	{
		return m_PublicKey;
	}
	public void setPublicKey(String pubkey)
	{
		m_PublicKey = pubkey;
	}

	public String getChallenge()
	{
		return m_Challenge;
	}
	public void setChallenge(String challenge)
	{
		m_Challenge = challenge;
	}

	public void addDeskBroker(String deskbrokerid)
	{
		// Duplicates are accepted here; OPelmeVikDirectory checks hasDeskBroker before adding.
		m_DeskBrokers.add(deskbrokerid);
		m_LastModified = System.currentTimeMillis();
	}
	public void removeDeskBroker(String deskbrokerid)
	{
		// Removes only the first matching entry. An ID not in the list leaves both the list and
		// m_LastModified unchanged.
		int n = m_DeskBrokers.size();
		for (int i=0;i<n;i++)
		{
			String id = m_DeskBrokers.get(i);
			if (id.equals(deskbrokerid))
			{
				// remove(Object) drops the first equal element, which is the one at i. Returning
				// at once keeps the loop from running past the shrunken list.
				m_DeskBrokers.remove(id);
				m_LastModified = System.currentTimeMillis();
				return;
			}
		}
	}
	public boolean hasDeskBroker(String deskbrokerid)
	{
		return m_DeskBrokers.contains(deskbrokerid);
	}
	public String[] listDeskBrokers()
	{
		int n = m_DeskBrokers.size();
		String[] array = new String[n];
		// Returns a copy, so changing the array leaves the list as it is.
		m_DeskBrokers.toArray(array);
		return array;
	}

	public void addServer(String server)
	{
		// No duplicate check here; a server ID added twice needs two removeServer calls to
		// disappear.
		m_Servers.add(server);
		m_LastModified = System.currentTimeMillis();
	}
	public void removeServer(String server)
	{
		int n = m_Servers.size();
		for (int i=0;i<n;i++)
		{
			String id = m_Servers.get(i);
			if (id.equals(server))
			{
				m_Servers.remove(id);
				m_LastModified = System.currentTimeMillis();
				return;
			}
		}
	}
	public String[] listServers()
	{
		int n = m_Servers.size();
		String[] array = new String[n];
		m_Servers.toArray(array);
		return array;
	}

	@Override
	public IXMLEntity createChild(String child_tag) throws Exception
	{
		return null;
	}

	@Override
	public void load(XMLCursor parent) throws Exception
	{
		m_ID 								= parent.getAttributeStringValue("ID");
		m_Service							= parent.getAttributeStringValue("Service");
		m_Zone								= parent.getAttributeStringValue("Zone");
		m_HostIP 							= parent.getAttributeStringValue("HostIP");
		// PelmeVikServicePort and LastModified are required. A missing or non-numeric value
		// throws NumberFormatException.
		m_PelmeVikServicePort 			= Integer.parseInt(parent.getAttributeStringValue("PelmeVikServicePort"));
		m_PublicKey							= parent.getAttributeStringValue("PublicKey");
		m_Challenge 						= parent.getAttributeStringValue("Challenge");
		m_LastModified 						= Long.parseLong(parent.getAttributeStringValue("LastModified"));

		// Children are appended to the lists already held, so load expects a fresh profile, as
		// OPelmeVikDirectory creates for each element.
		XMLCursor child = parent.getChild(0);
		while (child.isNull()==false)
		{
			if (child.isElement())
			{
				String tag = child.getElementNameString();
				if (tag.equals("DeskBroker"))
				{
					// Child elements use a lowercase id attribute, unlike the ID attribute of the
					// profile element.
					String id = child.getAttributeStringValue("id");
					m_DeskBrokers.add(id);
				}
				else if (tag.equals("Server"))
				{
					String id = child.getAttributeStringValue("id");
					m_Servers.add(id);
				}
			}
			child.gotoNextSibling();
		}
	}

	@Override
	public void save(Writer writer) throws Exception
	{
		// The attribute names here match those load reads, and the lists are written in order, so
		// a saved profile loads back with the same order.
		writer.write("<"+this.getElementTag());
		writer.write(" ID=\""+m_ID+"\"");
		writer.write(" Service=\""+m_Service+"\"");
		writer.write(" Zone=\""+m_Zone+"\"");
		writer.write(" HostIP=\""+m_HostIP+"\"");
		writer.write(" PelmeVikServicePort=\""+m_PelmeVikServicePort+"\"");
		writer.write(" PublicKey=\""+m_PublicKey+"\"");
		writer.write(" Challenge=\""+m_Challenge+"\"");
		writer.write(" LastModified=\""+m_LastModified+"\"");
		writer.write(">");

		int n = m_DeskBrokers.size();
		for (int i=0;i<n;i++)
		{
			String brokerid = m_DeskBrokers.get(i);
			writer.write("<DeskBroker id=\""+brokerid+"\"/>");
		}

		n = m_Servers.size();
		for (int i=0;i<n;i++)
		{
			String serverid = m_Servers.get(i);
			writer.write("<Server id=\""+serverid+"\"/>");
		}

		writer.write("</"+this.getElementTag()+">");
	}

	@Override
	public String getElementTag() throws Exception
	{
		return "OPelmeVikProfile";
	}

	String m_ID;
	String m_Service;
	String m_Zone;
	String m_HostIP;
	int m_PelmeVikServicePort;
	String m_PublicKey;
	String m_Challenge;
	ArrayList<String> m_DeskBrokers = new ArrayList<String>();
	ArrayList<String> m_Servers = new ArrayList<String>();
	/**
	 * Milliseconds since the epoch of the last service, zone or list change, or the value loaded
	 * from LastModified.
	 */
	long m_LastModified;
}
