/*
 * Holds a distribution catalog: an ordered list of package names and an ordered list of
 * publication names with a description for each. It is built either from given arrays and maps or
 * by reading the children of a <catalog> XML element, and unparse writes it back as <catalog> text
 * encoded to bytes. The XML path fills only the publication map, so getPackageDescription finds
 * nothing in a parsed catalog. unparse writes packages only as names.
 */
package com.welrovex.sync;

import com.welrovex.client.OTypeCoder;
import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class ODistributionCatalog {

	String[] m_Packages;
	HashMap m_PackageDescriptions;
	
	String[] m_Publications;
	HashMap m_PublicationDescriptions;
	
	public ODistributionCatalog(String[] packages, HashMap package_descriptions,
	String[] publications, HashMap publication_descriptions) {
		
		m_Packages = packages;
		m_PackageDescriptions = package_descriptions;
		m_Publications = publications;
		m_PublicationDescriptions = publication_descriptions;
	}
	
	public ODistributionCatalog(XMLCursor catalog) throws Exception {
		
		m_PackageDescriptions = new HashMap();
		m_PublicationDescriptions = new HashMap();
		
		// Walks the direct children; elements other than publications and packages, and
		// non-element nodes, are skipped.
		XMLCursor child = catalog.getChild(0);
		while(!child.isNull()) {
			if(child.isElement()) {
				String elem = child.getElementNameString();
				if(elem.equals("publications")) {
					ArrayList publication_list = new ArrayList();
					XMLCursor item = child.getChild(0);
					while(!item.isNull()) {
						if(item.isElement() && item.getElementNameString().equals("publication")) {
							OPublicationDescription publication = new OPublicationDescription(item);
							publication_list.add(publication.getName());
							// A repeated publication name is listed twice but keeps only the last
							// description.
							m_PublicationDescriptions.put(publication.getName(), publication);
						}
						item.gotoNextSibling();
					}
					// A later <publications> element replaces the earlier list; with none,
					// m_Publications stays null.
					m_Publications = new String[publication_list.size()];
					publication_list.toArray(m_Publications);
				} else if(elem.equals("packages")) {
					ArrayList package_list = new ArrayList();
					XMLCursor item = child.getChild(0);
					while(!item.isNull()) {
						if(item.isElement() && item.getElementNameString().equals("package")) {
							// Only the text of each <package> is kept.
							package_list.add(item.getElementStringValue());
						}
						item.gotoNextSibling();
					}
					m_Packages = new String[package_list.size()];
					package_list.toArray(m_Packages);
				}
			}
			child.gotoNextSibling();
		}
	}
	
	public byte[] unparse() throws IOException {
		
		StringWriter writer = new StringWriter();
		
		writer.write("<catalog>\r\n");
		writer.write("\t<publications>\r\n");
		
		for(int i = 0; i < m_Publications.length; i++) {
			// Each listed name is looked up in the map, so a name without a description gives null
			// here.
			OPublicationDescription publication = (OPublicationDescription)m_PublicationDescriptions.get(m_Publications[i]);
			publication.unparse(writer);
		}
		
		writer.write("\t</publications>\r\n");
		writer.write("\t<packages>\r\n");
		
		for(int i = 0; i < m_Packages.length; i++) {
			writer.write("\t\t<package>");
			writer.write(XMLWriter.convertStringToXMLText(m_Packages[i]));
			writer.write("</package>\r\n");
		}
		
		writer.write("\t</packages>\r\n");
		writer.write("</catalog>\r\n");
		
		// The XML text is turned into bytes by OTypeCoder.
		return OTypeCoder.toBytes(writer.toString());
	}
	
	public String[] listPackages() {
		return m_Packages;
	}
	
	public OPackageDescription getPackageDescription(String name) {
		return (OPackageDescription)m_PackageDescriptions.get(name);
	}
	
	public String[] listPublications() {
		return m_Publications;
	}
	
	public OPublicationDescription getPublicationDescription(String name) {
		return (OPublicationDescription)m_PublicationDescriptions.get(name);
	}
}
