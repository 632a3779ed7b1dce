/*
 * Parses the catalog XML once and turns a matching app element into a new OSHWebApp. findWebApp
 * walks the siblings starting at the cursor's first child, skips non-elements and returns null
 * when no id matches.
 */
package com.welrovex.osh;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

public class OSHWebAppCatalog
{

	OSHManager m_Manager;
	ODOM m_DOM;
	
	public OSHWebAppCatalog(OSHManager manager,String xml) throws Exception
	{
		
		m_Manager = manager;
		readCatalog(xml);
		
	}
	
	void readCatalog(String xml) throws Exception
	{
		
		m_DOM = new ODOM();
		m_DOM.load(xml);
		
	}
	
	public OSHWebApp findWebApp(String webappid) throws Exception
	{
		
		XMLCursor catalog = m_DOM.newCursor();
		XMLCursor listing = catalog.getChild(0);
		while (!listing.isNull())
		{
			
			if (listing.isElement())
			{
				
				String id = listing.getAttributeStringValue("id");
				if (id!=null && id.equals(webappid))
				{
					
					String server = listing.getAttributeStringValue("server");
					// Missing attributes fall back to defaults: server localhost, port 4234, and a
					// client extension named like the app id.
					if (server==null) server = "localhost";
					
					String szport = listing.getAttributeStringValue("port");
					if (szport==null) szport = "4234";
					// parseInt throws NumberFormatException when the port attribute is not a
					// number.
					int port = Integer.parseInt(szport);
					
					String clientex = listing.getAttributeStringValue("client");
					if (clientex==null) clientex = webappid;
					
					OSHWebApp webapp = new OSHWebApp(m_Manager,server,port,clientex);
					return webapp;
					
				}
				
			}
			
			listing.gotoNextSibling();
			
		}
		
		return null;
		
	}
		
}
