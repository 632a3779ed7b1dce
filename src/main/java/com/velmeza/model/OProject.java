/*
 * Project model for frame-based rendering. readFromXML reads name, paths and frame rate, then
 * builds one layer per Layer child of type video, audio or textseq, skipping other types. Duration
 * tracks the largest layer end time in seconds, and getNumFrames turns it into a frame count.
 */
package com.velmeza.model;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;
import java.util.List;

public class OProject {

	String m_Name;
	String m_OutputPath;
	String m_FinalCutFolderPath;
	int m_FrameRate;
	
	public String getM_FinalCutFolderPath() {
		return m_FinalCutFolderPath;
	}

	ArrayList<OLayer> m_Layers;
	
	long m_Duration = 0;
	
	public OProject() {
		m_Layers = new ArrayList<OLayer>();
	}

	public List<OLayer> getLayers() {
		return m_Layers;
	}

	public int getFrameRate() {
		return m_FrameRate;
	}

	/**
	 * For example, layers ending at 02:30 and 03:00 at 30 fps give 180 * 30 = 5400 frames.
	 */
	public long getNumFrames() {
		return m_Duration * m_FrameRate;
	}

	
	public void readFromXML(XMLCursor root) throws Exception {
		m_Name = root.getAttributeStringValue("name");
		m_OutputPath = root.getAttributeStringValue("outputPath");
		m_FinalCutFolderPath = root.getAttributeStringValue("finalCutFolderPath");
		m_FrameRate = Integer.parseInt(root.getAttributeStringValue("frameRate"));
		XMLCursor child = root.getChild(0);
		while (	child.isNull()	== false) {
			if (child.isElement() && child.getElementNameString().equals("Layer")) {
				OLayer layer = null;
				if (child.getAttributeStringValue("type").equalsIgnoreCase("video")) {
					layer = new OVideoLayer();
				}
				else if (child.getAttributeStringValue("type").equalsIgnoreCase("audio")) {
					layer = new OAudioLayer();
				}
				else if (child.getAttributeStringValue("type").equalsIgnoreCase("textseq")) {
					layer = new OTextSequenceLayer();
				}
				if (layer == null) {
					// The skip path must advance the cursor itself, because continue bypasses the
					// advance at the end of the loop.
					child.gotoNextSibling();
					continue;
				}
				// The project link is set before readFromXML, which needs the frame rate to
				// compute frame bounds.
				layer.setProject(this);
				m_Layers.add(layer);
				layer.readFromXML(child.newClone());
				if (layer.getEndTime() > m_Duration) {
					m_Duration = layer.getEndTime();
				}
			}
			child.gotoNextSibling();
		}
	}

	public void buildProduction() throws Exception {
	}
	
}
