/*
 * Turns a program into a folder of HTML pages. main loads a program XML file into the model, and
 * renderProgram writes one page per item, picking the writer by the item's runtime class and using
 * its list position as the page number. Once all pages are written, it copies the bundled tools.js
 * next to them.
 */
package com.velmeza.renderer;

import com.velmeza.model.OImageItem;
import com.velmeza.model.OProgram;
import com.velmeza.model.OProgramItem;
import com.velmeza.model.OTextItem;
import com.velmeza.model.OVideoItem;
import com.welrovex.xml.ODOM;

import java.io.FileReader;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class OProgramRenderer {

	OProgram m_Program = null;
	
	
	public static void main(String[] args) {
		try {
			String programfile = "C:\\Users\\demo_user\\Desktop\\WorshipSongs\\program.xml";
			FileReader reader = new FileReader(programfile);
			OProgram program = new OProgram();
			ODOM dom = new ODOM();
			dom.load(reader);
			reader.close();
			program.readFromXML(dom.newCursor());
			OProgramRenderer renderer = new OProgramRenderer(program);
			renderer.renderProgram();
			System.out.println("DONE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public OProgramRenderer(OProgram program) {
		m_Program = program;
	}

	public void renderProgram() throws Exception {
		List<OProgramItem> m_Items = m_Program.getProgramItems();
		// A fresh writer per item matters, because the navigation flags each writer keeps are
		// cleared but never reset.
		for (int i=0; i<m_Items.size(); i++) {
			OProgramItem item = m_Items.get(i);
			if (item instanceof OVideoItem) {
				OVideoItemRenderer renderer = new OVideoItemRenderer();
				renderer.setItem((OVideoItem)item);
				renderer.renderItem(i);
			}
			else if (item instanceof OImageItem) {
				OImageItemRenderer renderer = new OImageItemRenderer();
				renderer.setItem((OImageItem)item);
				renderer.renderItem(i);
			}
			else if (item instanceof OTextItem) {
				OTextItemRenderer renderer = new OTextItemRenderer();
				renderer.setItem((OTextItem)item);
				renderer.renderItem(i);
			}
		}
		// Every page loads tools.js from its own folder.
		try (InputStream in = OProgramRenderer.class.getResourceAsStream("tools.js")) {
			// The resource is looked up relative to this class's package, and any existing
			// tools.js in the folder is overwritten.
			Files.copy(in, Paths.get(m_Program.get_FinalCutFolderPath(), "tools.js"), StandardCopyOption.REPLACE_EXISTING);
		}
	}
	
}
