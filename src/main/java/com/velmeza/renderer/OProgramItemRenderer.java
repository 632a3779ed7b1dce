/*
 * Base for the program page writers. renderItem decides from the page index and page count whether
 * Prev and Next buttons appear, and renderControls writes them.
 */
package com.velmeza.renderer;

import java.io.Writer;

public class OProgramItemRenderer implements IProgramItemRenderer {

	boolean m_ShowPrev = true;
	boolean m_ShowNext = true;
	int m_PageCount = 0;
	
	public OProgramItemRenderer() {
	}

	public void renderItem(int i) throws Exception {
		// The flags are only ever cleared, so one instance serves one page; for example, with 5
		// pages, index 4 hides Next and index 0 hides Prev.
		if (i == 0)
			m_ShowPrev = false;
		if (i == m_PageCount -1)
			m_ShowNext = false;
	}

	void setPageCount(int count) {
		m_PageCount = count;
	}

	void renderControls(Writer writer) throws Exception  {
		writer.write("<div id=\"controls\" align=\"center\" width=\"100%\" height=\"50\">\r\n");
		if (m_ShowPrev) {
			writer.write("<button onclick=\"prevPage()\">Prev</button>\r\n");
		}
		if (m_ShowNext) {
			writer.write("<button onclick=\"nextPage()\">Next</button>\r\n");
		}
		writer.write("</div>\r\n");
	}
			
}
