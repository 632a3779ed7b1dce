/*
 * Common timed layer of a project. readFromXML fills z-index, opacity, start and end times and
 * source path from attributes, then turns the times into frame numbers using the owning project's
 * frame rate. isVisible tests a frame against that inclusive range. The renderer slot is filled
 * later by the project renderer.
 */
package com.velmeza.model;

import com.velmeza.renderer.ILayerRenderer;
import com.welrovex.xml.XMLCursor;

public class OLayer {

	OProject m_Project;
	
	public OProject getProject() {
		return m_Project;
	}

	public void setProject(OProject project) {
		this.m_Project = project;
	}
	
	public ILayerRenderer getRenderer() {
		return m_Renderer;
	}

	public void setRenderer(ILayerRenderer renderer) {
		this.m_Renderer = renderer;
	}
	
	int m_zIndex;
	int m_Opacity;
	long m_StartTime;
	long m_EndTime;
	String m_SourcePath;
	ILayerRenderer m_Renderer;
	long m_StartFrame;
	long m_EndFrame;
	
	public int getZIndex() {
		return m_zIndex;
	}
	
	public int getOpacity() {
		return m_Opacity;
	}
	
	public long getStartTime() {
		return m_StartTime;
	}

	public long getEndTime() {
		return m_EndTime;
	}

	public String getSourcePath() {
		return m_SourcePath;
	}
	
	/**
	 * setProject must come first, since the frame bounds use the project's frame rate; for
	 * example, startTime 01:05 at 30 fps gives start frame 65 * 30 = 1950.
	 */
	public void readFromXML(XMLCursor root) throws Exception {
		m_zIndex = Integer.parseInt(root.getAttributeStringValue("zIndex"));
		m_Opacity = Integer.parseInt(root.getAttributeStringValue("opacity"));
		m_StartTime = readTime(root.getAttributeStringValue("startTime"));
		m_EndTime = readTime(root.getAttributeStringValue("endTime"));
		m_SourcePath = root.getAttributeStringValue("sourcePath");
		m_StartFrame = (m_StartTime * m_Project.m_FrameRate);
		m_EndFrame = (m_EndTime * m_Project.m_FrameRate);
	}
	
	public boolean isVisible(long frameindex) {
		// Both bounds are inclusive, so the start frame and the end frame both count as visible.
		if (frameindex < m_StartFrame)
			return false;
		if (frameindex > m_EndFrame)
			return false;
		return true;
	}
	
	// Parses "mm:ss" into seconds
	public long readTime(String timestr) throws Exception {
		long t = -1;
		// The string needs a colon; a part longer than one digit loses one leading zero, so
		// "01:05" becomes 1*60 + 5 = 65 seconds.
		String min = timestr.split(":")[0];
		String sec = timestr.split(":")[1];
		if (min.length() > 1 && min.charAt(0) == '0') {
			min = min.substring(1);
		}
		if (sec.length() > 1 && sec.charAt(0) == '0') {
			sec = sec.substring(1);
		}
		t = Integer.parseInt(min)*60 + Integer.parseInt(sec);
		return t;
	}
	
	
}
