/*
 * Renders only the events of an OBulletin into an HTML template, replacing every ##events## with
 * one div per event. setTemplate must be called before generateHTML. Other placeholders in the
 * template are left untouched.
 */
package com.jalladex.generator;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OESLPageProcessor {
	OBulletin m_Bulletin;
	String m_Template;
	
	public OESLPageProcessor(OBulletin bulletin) {
		m_Bulletin = bulletin;
	}
	
	public void setTemplate(String path) {
		m_Template = path;
	}
	
	public void generateHTML(Writer writer) throws Exception {
		byte[] encoded = Files.readAllBytes(Paths.get(m_Template));
		String content = new String(encoded);

		// events		
		StringBuilder events = new StringBuilder();
		for(OEventItem item : m_Bulletin.m_EventItems) { 
			boolean haslink = (item.m_Link != null);
			boolean hasimage = (item.m_ImageURL != null);
			
			events.append("<div class=\"left gap\">\n");
			
			// Order differs from the bulletin page: the image comes first, and an event with a
			// link gets an h3, while one without gets a larger h2.
			if(hasimage)
				events.append("<p><img src=\""+item.m_ImageURL+"\" /></p>");
			
			if(haslink)
				events.append("<h3><a href=\""+item.m_Link+"\">"+item.m_Name+"</a></h3>");
			else
				events.append("<h2>"+item.m_Name+"</h2>");
			
			events.append("<p class=\"left lead\">"+item.m_Description+"</p>");
			events.append("</div>\n");	
		}
		System.out.println(events.toString());
		
		content = content.replace("##events##", events.toString());
		
		writer.write(content);
	}
}
