/*
 * Writes one HTML page per text item with the same script block and controls as image pages.
 * Instead of an image, it shows the item's text in a clickable div styled by the item's CSS,
 * optionally over a background image.
 */
package com.velmeza.renderer;

import com.velmeza.model.OTextItem;

import java.io.File;
import java.io.FileWriter;

public class OTextItemRenderer extends OProgramItemRenderer {

	OTextItem m_TextItem;

	public void setItem(OTextItem textItem) {
		m_TextItem = textItem;
		setPageCount(m_TextItem.getProgram().getItemCount());
	}

	@Override
	public void renderItem(int i) throws Exception {
		super.renderItem(i);
		// Each page replaces any earlier file of the same name in the program's output folder.
		File f = new File(m_TextItem.getOutputFolderPath(), "screen" + i + ".html");
		f.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(f);
		writer.write("<script src=\"tools.js\"></script>\r\n");
		writer.write("<script>\r\n");
		writer.write("var g_Counter=0;\r\n");
		writer.write("var g_NextPageURL = \"screen" + (i+1) + ".html\";\r\n");
		writer.write("var g_PrevPageURL = \"screen" + (i-1) + ".html\";\r\n");
		writer.write("var g_ItemType = \"text\";\r\n");
		writer.write("function onPageClick()\r\n");
		writer.write("{\r\n");
		writer.write("     document.location.href=g_NextPageURL;\r\n");
		writer.write("}\r\n");
		writer.write("</script>\r\n");
		writer.write("<body ");
		// A null background path leaves the background attribute out entirely.
		if (m_TextItem.getM_BackgroundImagePath() != null) {
			writer.write("background=\"" + m_TextItem.getM_BackgroundImagePath() + "\" ");
		}
		writer.write("onload=\"onBodyLoad()\">\r\n");
		// The item's font size and colour follow the fixed margin and padding inside one style
		// attribute.
		writer.write("<div onclick=\"nextPage()\" id=\"TheText\" style=\"margin:0;padding:0;" + m_TextItem.getCSS() + "\" width=\"100%\" height=\"100%\">\r\n");
		// The text goes into the page as is, so any markup inside it takes effect in the browser.
		writer.write(m_TextItem.getText());
		writer.write("</div>\r\n");
		renderControls(writer);				
		writer.write("</body>\r\n");
		writer.close();		
	}	
}
