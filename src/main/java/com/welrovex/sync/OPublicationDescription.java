/*
 * Holds the description of one publication: name, description, publisher, date, version, lists of
 * distributors, pads and svcs, an admin class and a main view. The cursor constructor reads these
 * fields from the children of a publication XML element. The setters change them, and either
 * unparse method writes them back out as XML text with CRLF line endings. Both directions use the
 * same element names, so parsed output can be read back in. The fields are the only state shared
 * between parsing, the accessors and unparse.
 */
package com.welrovex.sync;

import com.welrovex.client.OTypeCoder;
import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OPublicationDescription {

	/**
	 * Pattern that setDate uses to format dates: fourteen digits running from year to second. It
	 * is public and not final, so changing it changes every later call to setDate.
	 */
	public static String DATE_FORMAT = "yyyyMMddHHmmss";

	String m_Name;
	String m_Description;
	String m_Publisher;
	String m_Date;
	String m_MajorVersion;
	String m_MinorVersion;
	String[] m_Pads;
	String[] m_Svcs;
	String[] m_Distributors;
	String m_AdminClass;
	String m_MainView;

	/**
	 * Sets both versions to "0" because unparse writes them with no null check. The list fields
	 * stay null here, so unparse omits those wrapper elements, and getPackages needs pads and svcs
	 * set first.
	 */
	public OPublicationDescription() {
		m_MajorVersion = "0";
		m_MinorVersion = "0";
	}

	/**
	 * Fills fields from the child elements of the given publication element. Unknown elements and
	 * non-element children are skipped. If an element repeats, the last one wins. Versions are
	 * left null unless a version element is present.
	 */
	public OPublicationDescription(XMLCursor publication) throws Exception {
		// Lists start empty so that a missing list element still leaves non-null arrays for
		// getPackages and unparse.
		m_Pads = new String[0];
		m_Svcs = new String[0];
		m_Distributors = new String[0];

		XMLCursor child = publication.getChild(0);
		while(!child.isNull()) {
			if (child.isElement()) {
				String elem = child.getElementNameString();
				if (elem.equals("name")) {
					m_Name = child.getElementStringValue();
				} else if (elem.equals("description")) {
					m_Description = child.getElementStringValue();
				} else if (elem.equals("publisher")) {
					m_Publisher = child.getElementStringValue();
				} else if (elem.equals("date")) {
					m_Date = child.getElementStringValue();
				} else if (elem.equals("distributors")) {
					ArrayList distributor_list = new ArrayList();
					XMLCursor item = child.getChild(0);
					// Collects only child elements named distributor, in document order; text and
					// other names are skipped. For example, two distributor children give an array
					// of length 2.
					while (!item.isNull()) {
						if (item.isElement()) {
							String itemname = item.getElementNameString();
							if (itemname.equals("distributor")) {
								distributor_list.add(item.getElementStringValue());
							}
						}
						item.gotoNextSibling();
					}
					// Presizing the array lets toArray fill it in place instead of allocating a
					// new one.
					m_Distributors = new String[distributor_list.size()];
					distributor_list.toArray(m_Distributors);
				} else if (elem.equals("pads")) {
					ArrayList package_list = new ArrayList();
					XMLCursor item = child.getChild(0);
					while (!item.isNull()) {
						if (item.isElement()) {
							String itemname = item.getElementNameString();
							if (itemname.equals("pad")) {
								package_list.add(item.getElementStringValue());
							}
						}
						item.gotoNextSibling();
					}
					m_Pads = new String[package_list.size()];
					package_list.toArray(m_Pads);
				} else if (elem.equals("svcs")) {
					ArrayList svcjar_list = new ArrayList();
					XMLCursor item = child.getChild(0);
					while (!item.isNull()) {
						if (item.isElement()) {
							String itemname = item.getElementNameString();
							if (itemname.equals("svc")) {
								svcjar_list.add(item.getElementStringValue());
							}
						}
						item.gotoNextSibling();
					}
					m_Svcs = new String[svcjar_list.size()];
					svcjar_list.toArray(m_Svcs);
				} else if (elem.equals("version")) {
					// Reads the major and minor children; a missing child keeps that version null.
					XMLCursor item = child.getChild(0);
					while (!item.isNull()) {
						if (item.isElement()) {
							String itemname = item.getElementNameString();
							if (itemname.equals("major")) {
								m_MajorVersion = item.getElementStringValue();
							} else if (itemname.equals("minor")) {
								m_MinorVersion = item.getElementStringValue();
							}
						}
						item.gotoNextSibling();
					}
				} else if (elem.equals("admin")) {
					// Only a class child inside admin is read; any other content of admin is
					// ignored.
					XMLCursor item = child.getChild(0);
					while (!item.isNull()) {
						if (item.isElement()) {
							String itemname = item.getElementNameString();
							if (itemname.equals("class")) {
								m_AdminClass = item.getElementStringValue();
							}
						}
						item.gotoNextSibling();
					}
				} else if (elem.equals("mainview")) {
					m_MainView = child.getElementStringValue();
				}
			}
			child.gotoNextSibling();
		}
	}
	
	/**
	 * Renders the XML into a string first, then converts it with OTypeCoder.toBytes.
	 */
	public byte[] unparse() throws IOException {
		StringWriter writer = new StringWriter();
		unparse(writer);
		return OTypeCoder.toBytes(writer.toString());
	}

	/**
	 * Writes the elements in a fixed order. Name, description, pads and svcs go through
	 * convertStringToXMLText; the other values are written as they are. A null list omits its
	 * whole wrapper element, while an empty array writes an empty wrapper.
	 */
	public void unparse(Writer writer) throws IOException {
		writer.write("<publication>\r\n");
		writer.write("	<name>");
		writer.write(XMLWriter.convertStringToXMLText(m_Name));
		writer.write("</name>\r\n");
		writer.write("	<description>");
		if (m_Description != null) {
			writer.write(XMLWriter.convertStringToXMLText(m_Description));
		}
		writer.write("</description>\r\n");
		writer.write("	<publisher>");
		if (m_Publisher != null) {
			writer.write(m_Publisher);
		}
		writer.write("</publisher>\r\n");
		writer.write("	<date>");
		if (m_Date != null) {
			writer.write(m_Date);
		}
		writer.write("</date>\r\n");
		writer.write("	<version>\r\n");
		writer.write("		<major>");
		writer.write(m_MajorVersion);
		writer.write("</major>\r\n");
		writer.write("		<minor>");
		writer.write(m_MinorVersion);
		writer.write("</minor>\r\n");
		writer.write("	</version>\r\n");
		// Distributor entries are written without convertStringToXMLText, unlike pads and svcs.
		if (m_Distributors != null) {
			writer.write("	<distributors>\r\n");
			for (int i = 0; i < m_Distributors.length; i++) {
				writer.write("		<distributor>");
				writer.write(m_Distributors[i]);
				writer.write("</distributor>\r\n");
			}
			writer.write("	</distributors>\r\n");
		}
		if (m_Pads != null) {
			writer.write("	<pads>\r\n");
			for (int i = 0; i < m_Pads.length; i++) {
				writer.write("		<pad>");
				writer.write(XMLWriter.convertStringToXMLText(m_Pads[i]));
				writer.write("</pad>\r\n");
			}
			writer.write("	</pads>\r\n");
		}
		if (m_Svcs != null) {
			writer.write("	<svcs>\r\n");
			for (int i = 0; i < m_Svcs.length; i++) {
				writer.write("		<svc>");
				writer.write(XMLWriter.convertStringToXMLText(m_Svcs[i]));
				writer.write("</svc>\r\n");
			}
			writer.write("	</svcs>\r\n");
		}
		// Admin and mainview are written only when set, matching the optional elements the parser
		// accepts.
		if (m_AdminClass != null) {
			writer.write("	<admin>\r\n");
			writer.write("		<class>");
			writer.write(m_AdminClass);
			writer.write("</class>\r\n");
			writer.write("	</admin>\r\n");
		}
		if (m_MainView != null) {
			writer.write("	<mainview>");
			writer.write(m_MainView);
			writer.write("</mainview>\r\n");
		}
		writer.write("</publication>\r\n");
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public String getDescription() {
		return m_Description;
	}

	public void setDescription(String description) {
		m_Description = description;
	}

	public String getPublisher() {
		return m_Publisher;
	}

	public void setPublisher(String publisher) {
		m_Publisher = publisher;
	}

	public String getMajorVersion() {
		return m_MajorVersion;
	}

	public void setMajorVersion(String version) {
		m_MajorVersion = version;
	}

	public String getMinorVersion() {
		return m_MinorVersion;
	}

	public void setMinorVersion(String version) {
		m_MinorVersion = version;
	}

	public String getDate() {
		return m_Date;
	}

	/**
	 * Stores the date as formatted text, not as a Date. A new formatter is built on each call
	 * because SimpleDateFormat instances are not safe to share between threads.
	 */
	public void setDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		m_Date = format.format(date);
	}

	public String[] getDistributors() {
		return m_Distributors;
	}

	public void setDistributors(String[] distributors) {
		m_Distributors = distributors;
	}

	/**
	 * Returns a new array with the pads first and the svcs after them. For example, 2 pads and 1
	 * svc give length 3, with the svc at index 2. Both arrays must be non-null.
	 */
	public String[] getPackages() {
		String[] pack = new String[m_Pads.length + m_Svcs.length];
		System.arraycopy(m_Pads, 0, pack, 0, m_Pads.length);
		System.arraycopy(m_Svcs, 0, pack, m_Pads.length, m_Svcs.length);
		return pack;
	}

	public String[] getPads() {
		return m_Pads;
	}

	public void setPads(String[] pads) {
		m_Pads = pads;
	}

	public String[] getSvcs() {
		return m_Svcs;
	}

	public void setSvcs(String[] svcs) {
		m_Svcs = svcs;
	}

	public String getAdminClass() {
		return m_AdminClass;
	}

	public void setAdminClass(String admin_class) {
		m_AdminClass = admin_class;
	}

	public String getMainView() {
		return m_MainView;
	}

	public void setMainView(String main_view) {
		m_MainView = main_view;
	}
}
