/*
 * Writes one HTML page per image item. The page loads tools.js, sets next and previous page URLs
 * from the item's index, shows the source image at full size and adds the shared Prev/Next
 * controls.
 */
package com.velmeza.renderer;

import com.velmeza.model.OImageItem;

import java.io.File;
import java.io.FileWriter;

public class OImageItemRenderer extends OProgramItemRenderer {

	OImageItem m_ImageItem;
	
	/**
	 * Must run before renderItem, because the page count it sets decides whether the Next button
	 * is hidden.
	 */
	public void setItem(OImageItem item) {
		m_ImageItem = item;
		setPageCount(m_ImageItem.getProgram().getItemCount());
	}
	
	@Override
	public void renderItem(int i) throws Exception {
		// The base call settles the navigation flags before renderControls reads them.
		super.renderItem(i);
		File f = new File(m_ImageItem.getOutputFolderPath(), "screen" + i + ".html");
		// Creates the output folder if needed.
		f.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(f);
		writer.write("<script src=\"tools.js\"></script>\r\n");
		writer.write("<script>\r\n");
		writer.write("var g_Counter=0;\r\n");
		// Neighbour pages follow the index; for example, index 3 links to screen4.html and
		// screen2.html.
		writer.write("var g_NextPageURL = \"screen" + (i+1) + ".html\";\r\n");
		writer.write("var g_PrevPageURL = \"screen" + (i-1) + ".html\";\r\n");
		writer.write("var g_ItemType = \"image\";\r\n");
		writer.write("function onPageClick()\r\n");
		writer.write("{\r\n");
		writer.write("     document.location.href=g_NextPageURL;\r\n");
		writer.write("}\r\n");
		writer.write("</script>\r\n");
		writer.write("<body onload=\"onBodyLoad()\">\r\n");
		writer.write("<img onclick=\"nextPage()\" id=\"TheImage\" style=\"margin:0;padding:0;\" width=\"100%\" height=\"100%\" src=\"" + m_ImageItem.get_SourcePath() + "\">\r\n");
		writer.write("</img>\r\n");
		renderControls(writer);				
		writer.write("</body>\r\n");
		writer.close();		
	}
	
}
