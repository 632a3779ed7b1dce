/*
 * Slide-show program model. readFromXML takes the name and output folder from the root, then walks
 * its children and turns each Item element into a video, image or text item, chosen by the type
 * attribute compared ignoring case. Items keep document order, and that order later becomes their
 * page numbers.
 */
package com.velmeza.model;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;
import java.util.List;

public class OProgram {

	String m_Name;
	String m_OutputPath;
	String m_FinalCutFolderPath;
	
	ArrayList<OProgramItem> m_ProgramItems = new ArrayList<OProgramItem>();

	public List<OProgramItem> getProgramItems() {
		return m_ProgramItems;
	}
	
	public String get_FinalCutFolderPath() {
		return m_FinalCutFolderPath;
	}

	
	public void readFromXML(XMLCursor root) throws Exception {
		m_Name = root.getAttributeStringValue("name");
		m_FinalCutFolderPath = root.getAttributeStringValue("finalCutFolderPath");
		// Non-element children and elements not named Item are passed over by the sibling walk.
		XMLCursor child = root.getChild(0);
		while (	child.isNull()	== false) {
			if (child.isElement() && child.getElementNameString().equals("Item")) {
				OProgramItem item = null;
				System.out.println(child.getAttributeStringValue("type"));
				if (child.getAttributeStringValue("type").equalsIgnoreCase("video")) {
					item = new OVideoItem(this);					
				}
				else if (child.getAttributeStringValue("type").equalsIgnoreCase("image")) {
					item = new OImageItem(this);					
				}
				else if (child.getAttributeStringValue("type").equalsIgnoreCase("textbanner")) {
					item = new OTextItem(this);				
				}
				// The item joins the list before its own attributes are read, so a read that
				// throws still leaves it in the list.
				m_ProgramItems.add(item);
				item.readFromXML(child.newClone());
			}
			child.gotoNextSibling();
		}
	}

	public int getItemCount() {
		return m_ProgramItems.size();
	}

	public void buildProduction() throws Exception {
	}

	
}
