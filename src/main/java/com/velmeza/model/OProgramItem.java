/*
 * Base program item that holds its owning program, its type and source path from XML, and a
 * renderer slot. The output folder is always the program's folder, so every item writes into the
 * same place.
 */
package com.velmeza.model;

import com.velmeza.renderer.IProgramItemRenderer;
import com.welrovex.xml.XMLCursor;

public class OProgramItem {

	OProgram m_Program;
	String m_Type;
	String m_SourcePath;
	IProgramItemRenderer m_Renderer;
	
	public OProgramItem(OProgram program) {
		m_Program = program;
	}

	public OProgram getProgram() {
		return m_Program;
	}
	
	
	public String getOutputFolderPath() {
		return m_Program.get_FinalCutFolderPath();
	}
	
	
	public String get_SourcePath() {
		return m_SourcePath;
	}

	public IProgramItemRenderer getRenderer() {
		return m_Renderer;
	}

	public void setRenderer(IProgramItemRenderer renderer) {
		this.m_Renderer = renderer;
	}

	public void readFromXML(XMLCursor root) throws Exception {
		m_Type = root.getAttributeStringValue("type");
		m_SourcePath = root.getAttributeStringValue("sourcePath");
	}

	
}
