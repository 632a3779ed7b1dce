/*
 * Describes a package: its name, optional osd attribute, date string, include, exclude and import
 * string lists, and GUI resources stored as named field values. One constructor reads the children
 * of a <package> XML element, setters fill the fields directly, and unparse writes the <package>
 * text back to a writer or to bytes. The osd attribute is only set through setOSD, since the XML
 * constructor does not read it. Lists stay null unless set or present, and unparse leaves out null
 * lists, so absent sections stay absent when written again.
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

public class OPackageDescription {

	/**
	 * Public and not final, so setDate uses whatever pattern it holds at call time; the default
	 * yields 14 digits, from year down to second.
	 */
	public static String DATE_FORMAT = "yyyyMMddHHmmss";
	
	String m_Name;
	String m_OSD;
	String m_Date;
	
	String[] m_Includes;
	String[] m_Excludes;
	OGUIResource[] m_Resources;
	String[] m_Imports;
	
	public OPackageDescription() {
	}
	
	/**
	 * Child elements with other names are ignored, and a repeated section replaces the one read
	 * before it.
	 */
	public OPackageDescription(XMLCursor osi) throws Exception {
		
		XMLCursor child = osi.getChild(0);
		while(!child.isNull()) {
			if(child.isElement()) {
				String elem = child.getElementNameString();
				
				if(elem.equals("name")) {
					m_Name = child.getElementStringValue();
				} else if(elem.equals("date")) {
					m_Date = child.getElementStringValue();
				} else if(elem.equals("includes")) {
					ArrayList include_list = new ArrayList();
					XMLCursor item = child.getChild(0);
					while(!item.isNull()) {
						if(item.isElement() && item.getElementNameString().equals("include")) {
							include_list.add(item.getElementStringValue());
						}
						item.gotoNextSibling();
					}
					m_Includes = new String[include_list.size()];
					include_list.toArray(m_Includes);
				} else if(elem.equals("excludes")) {
					ArrayList exclude_list = new ArrayList();
					XMLCursor item = child.getChild(0);
					while(!item.isNull()) {
						if(item.isElement() && item.getElementNameString().equals("exclude")) {
							exclude_list.add(item.getElementStringValue());
						}
						item.gotoNextSibling();
					}
					m_Excludes = new String[exclude_list.size()];
					exclude_list.toArray(m_Excludes);
				} else if(elem.equals("resources")) {
					ArrayList resource_list = new ArrayList();
					XMLCursor item = child.getChild(0);
					while(!item.isNull()) {
						if(item.isElement() && item.getElementNameString().equals("resource")) {
							
							OGUIResource resource = new OGUIResource();
							
							XMLCursor rsrc = item.getChild(0);
							while(!rsrc.isNull()) {
								if(rsrc.isElement()) {
									// Every child element of a <resource> becomes a field named
									// after the element, which is how unparse writes it back.
									resource.setFieldValue(rsrc.getElementNameString(), rsrc.getElementStringValue());
								}
								rsrc.gotoNextSibling();
							}
							resource_list.add(resource);
						}
						item.gotoNextSibling();
					}
					m_Resources = new OGUIResource[resource_list.size()];
					resource_list.toArray(m_Resources);
				} else if(elem.equals("imports")) {
					ArrayList import_list = new ArrayList();
					XMLCursor item = child.getChild(0);
					while(!item.isNull()) {
						if(item.isElement() && item.getElementNameString().equals("import")) {
							import_list.add(item.getElementStringValue());
						}
						item.gotoNextSibling();
					}
					m_Imports = new String[import_list.size()];
					import_list.toArray(m_Imports);
				}
			}
			child.gotoNextSibling();
		}
	}
	
	public byte[] unparse() throws IOException {
		
		StringWriter writer = new StringWriter();
		unparse(writer);
		
		return OTypeCoder.toBytes(writer.toString());
	}
	
	public void unparse(Writer writer) throws IOException {
		
		writer.write("<package");
		// The osd value is written between quotes without going through convertStringToXMLText,
		// unlike the name.
		if(m_OSD != null) {
			writer.write(" osd=\"" + m_OSD + "\"");
		}
		writer.write(">\r\n");
		
		writer.write("\t<name>");writer.write(XMLWriter.convertStringToXMLText(m_Name));writer.write("</name>\r\n");
		// The date is written as stored, and an empty <date> element is written when it is null.
		writer.write("\t<date>");if(m_Date != null) writer.write(m_Date);writer.write("</date>\r\n");
		
		if(m_Includes != null) {
			writer.write("\t<includes>\r\n");
			for(int i = 0; i < m_Includes.length; i++) {
				writer.write("\t\t<include>");
				writer.write(XMLWriter.convertStringToXMLText(m_Includes[i]));
				writer.write("</include>\r\n");
			}
			writer.write("\t</includes>\r\n");
		}
		if(m_Excludes != null) {
			writer.write("\t<excludes>\r\n");
			for(int i = 0; i < m_Excludes.length; i++) {
				writer.write("\t\t<exclude>");
				writer.write(XMLWriter.convertStringToXMLText(m_Excludes[i]));
				writer.write("</exclude>\r\n");
			}
			writer.write("\t</excludes>\r\n");
		}
		if(m_Resources != null) {
			writer.write("\t<resources>\r\n");
			for(int i = 0; i < m_Resources.length; i++) {
				// Each resource is written on one line, with each field id used as the element
				// name, matching what the constructor reads back through setFieldValue.
				writer.write("\t\t<resource>");
				OGUIResource resource = m_Resources[i];
				String[] ids = resource.getFieldIDs();
				for(int j = 0; j < ids.length; j++) {
					writer.write("\t\t\t<" + ids[j] + ">");
					writer.write(XMLWriter.convertStringToXMLText(resource.getFieldValue(ids[j])));
					writer.write("</" + ids[j] + ">");
				}
				writer.write("</resource>\r\n");
			}
			writer.write("\t</resources>\r\n");
		}
		if(m_Imports != null) {
			writer.write("\t<imports>\r\n");
			for(int i = 0; i < m_Imports.length; i++) {
				writer.write("\t\t<import>");
				writer.write(XMLWriter.convertStringToXMLText(m_Imports[i]));
				writer.write("</import>\r\n");
			}
			writer.write("\t</imports>\r\n");
		}
		writer.write("</package>\r\n");
	}
	
	public String getName() {
		return m_Name;
	}
	
	public void setName(String name) {
		m_Name = name;
	}
	
	public String getOSD() {
		return m_OSD;
	}
	
	public void setOSD(String osd) {
		m_OSD = osd;
	}
	
	public String getDate() {
		return m_Date;
	}
	
	public void setDate(Date date) {
		// Formats in the default time zone with the pattern DATE_FORMAT holds when the call is
		// made.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		m_Date = format.format(date);
	}
	
	public String[] getIncludes() {
		return m_Includes;
	}
	
	public void setIncludes(String[] includes) {
		m_Includes = includes;
	}
	
	public String[] getExcludes() {
		return m_Excludes;
	}
	
	public void setExcludes(String[] excludes) {
		m_Excludes = excludes;
	}
	
	public OGUIResource[] getResources() {
		return m_Resources;
	}
	
	public void setResources(OGUIResource[] resources) {
		m_Resources = resources;
	}
	
	public String[] getImports() {
		return m_Imports;
	}
	
	public void setImports(String[] imports) {
		m_Imports = imports;
	}
}
