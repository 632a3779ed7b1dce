/*
 * Renders a project to numbered PNG frames. Each layer first gets a renderer matching its class;
 * then every frame of the project's length is drawn by all layers in list order onto a fresh
 * 1920x1080 ARGB image and written to the project folder. main loads a project XML file and runs
 * this.
 */
package com.velmeza.renderer;

import com.velmeza.model.OAudioLayer;
import com.velmeza.model.OLayer;
import com.velmeza.model.OProject;
import com.velmeza.model.OTextSequenceLayer;
import com.velmeza.model.OVideoLayer;
import com.welrovex.xml.ODOM;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.util.List;

import javax.imageio.ImageIO;

public class OProjectRenderer {

	OProject m_Project;
	
	public static void main(String[] args) {
		try {
			String projectfile = "D:\\localmedia\\dvpad\\sample\\group\\WorshipJune3\\ShowMeYourGloryProject.xml";
			FileReader reader = new FileReader(projectfile);
			OProject project = new OProject();
			ODOM dom = new ODOM();
			dom.load(reader);
			reader.close();
			project.readFromXML(dom.newCursor());
			OProjectRenderer renderer = new OProjectRenderer(project);
			renderer.renderProject();
			System.out.println("DONE");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public OProjectRenderer(OProject project) {
		m_Project = project;
	}

	public void renderProject() throws Exception {
		long numFrames = m_Project.getNumFrames();
		int start = 0;
		long end = numFrames;
		// Frames below startSave are drawn but not written; with startSave and start both 0, every
		// frame is saved.
		int startSave = 0;
		List<OLayer> layers = m_Project.getLayers();
		for (int i=0; i<layers.size(); i++) {
			OLayer layer = layers.get(i);
			if (layer instanceof OVideoLayer) {
				layer.setRenderer(new OVideoLayerRenderer((OVideoLayer)layer));			
				layer.getRenderer().init();
			}
			else if (layer instanceof OAudioLayer) {
				// Audio renderers get no init call, unlike the video and text sequence ones.
				layer.setRenderer(new OAudioLayerRenderer((OAudioLayer)layer));			
			}
			else if (layer instanceof OTextSequenceLayer) {
				// The text sequence renderer is also told the first frame to be rendered, here the
				// same start value as the frame loop.
				layer.setRenderer(new OTextSequenceLayereRenderer((OTextSequenceLayer)layer));
				layer.getRenderer().init();
				((OTextSequenceLayereRenderer)layer.getRenderer()).setStartRenderFrame(start);
			}
		}
		
		for (int i=start; i<end; i++) {
			BufferedImage scene = new BufferedImage(1920,1080,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D)scene.getGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
			for	(int j=0; j<layers.size(); j++) {
				// All layers draw onto the same graphics, so later layers in the list draw after
				// earlier ones; each layer has a renderer because OProject creates only the three
				// classes handled above.
				layers.get(j).getRenderer().renderFrame(i, g);
			}
			if (i<startSave) {
				g.dispose();
			}
			else {
				// The folder path is joined without a separator, so it must end in one: folder
				// out/ and frame 12 give out/scene12.png.
				String outputfilepath = m_Project.getM_FinalCutFolderPath() + "scene" + i + ".png";
				System.out.println(outputfilepath);
				File outputfile = new File(outputfilepath);
				outputfile.getParentFile().mkdirs();
				ImageIO.write(scene,"png",outputfile);
				g.dispose();
			}
		}
	}
	
}
