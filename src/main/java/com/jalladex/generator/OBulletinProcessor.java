/*
 * Fills a text template with one bulletin's content in three output forms: an HTML page and two
 * WordprocessingML (Word XML) layouts. Each generate method reads the whole file at m_Template and
 * replaces ##name## placeholders with text built from the OBulletin given to the constructor. It
 * then writes the result to the caller's Writer in a single call. setTemplate must run before any
 * generate method. The bulletin is only read, so one processor can render it more than once or in
 * several forms.
 */
package com.jalladex.generator;

import com.welrovex.xml.XMLWriter;

import java.io.Writer;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OBulletinProcessor {
	/**
	 * Source of all rendered data; every list a generate method loops over must be non-null, or
	 * the loop throws NullPointerException.
	 */
	OBulletin m_Bulletin;
	/**
	 * Filesystem path of the template; it stays null until setTemplate runs, and Paths.get(null)
	 * then throws NullPointerException.
	 */
	String m_Template;
	
	public OBulletinProcessor(OBulletin bulletin) {
		m_Bulletin = bulletin;
	}
	
	/**
	 * Takes a path, not template text; the file is read again on every generate call, so edits to
	 * it show on the next run.
	 */
	public void setTemplate(String path) {
		m_Template = path;
	}
	
	/**
	 * Builds five HTML sections in turn (program, news, events, missions, prayers), prints each to
	 * standard output, and swaps it into its placeholder. String.replace changes every occurrence,
	 * and a placeholder missing from the template just leaves that section out. Sections are
	 * substituted in this order, so text already inserted is also searched by the later
	 * replacements.
	 */
	public void generateHTML(Writer writer) throws Exception {
		byte[] encoded = Files.readAllBytes(Paths.get(m_Template));
		// Decodes the template bytes with the platform's default charset.
		String content = new String(encoded);
		
		StringBuilder prog = new StringBuilder();
		prog.append("<div class=\"center\">\n");
		prog.append("<h2>"+m_Bulletin.m_ServiceName+" on \n");
		prog.append(""+m_Bulletin.m_Date+"</h2>");
		prog.append("</div>");
		
		// An item named Message in any letter case, such as MESSAGE, gets a lead paragraph with
		// its title, an optional scripture link and an optional speaker. Any other item shows only
		// its name as a heading, so m_Name must be non-null for every item.
		for(OProgramItem item : m_Bulletin.m_ProgramItems) {
			prog.append("<div class=\"center gap\">\n");
			if(item.m_Name.equalsIgnoreCase("Message")) { 
				prog.append("<h3>"+item.m_Name+"</h3>");
				prog.append("<p class=\"lead\">");
				prog.append(item.m_Title+"<br/>");
				if(item.m_Scripture != null) {
					// The reference is form-encoded into the query, so John 3:16 becomes
					// John+3%3A16, while the link text keeps it as written.
					String url = "https://www.biblegateway.com/passage/?search="+URLEncoder.encode(item.m_Scripture);
					prog.append("<a href=\""+url+"\">"+item.m_Scripture+"</a><br/>");
				}
				if(item.m_Speaker != null) {
					prog.append(item.m_Speaker+"<br/>");
				}
				prog.append("</p>");
			}
			else {
				prog.append("<h3>"+item.m_Name+"</h3>");
			}

			prog.append("</div>\n");
		}
		// Echo to standard output only; it has no effect on the written page.
		System.out.println(prog.toString());
		
		content = content.replace("##program##", prog.toString());
		
		// news
		StringBuilder news = new StringBuilder();
		// News always gets its heading, even when there are no news items.
		news.append("<div class=\"center\">\n<h2>News</h2>\n</div>");
		for(ONewsItem item : m_Bulletin.m_NewsItems) { 
			news.append("<div class=\"center gap\">\n");
			news.append("<p class=\"left lead\">"+item.m_Description+"</p>");
			news.append("</div>\n");	
		}
		System.out.println(news.toString());
		
		content = content.replace("##news##", news.toString());
		
		// events		
		StringBuilder events = new StringBuilder();
		events.append("<div class=\"center\">\n<h2>Events and Announcements</h2>\n</div>");
		for(OEventItem item : m_Bulletin.m_EventItems) { 
			// A null link or image URL drops the anchor or the img; an empty string still counts
			// as present and yields an empty href or src.
			boolean haslink = (item.m_Link != null);
			boolean hasimage = (item.m_ImageURL != null);
			
			events.append("<div class=\"center gap\">\n");
			if(haslink)
				events.append("<h3><a href=\""+item.m_Link+"\">"+item.m_Name+"</a></h3>");
			else
				events.append("<h3>"+item.m_Name+"</h3>");
			if(hasimage)
				events.append("<p><img src=\""+item.m_ImageURL+"\" /></p>");
			events.append("<p class=\"left lead\">"+item.m_Description+"</p>");
			events.append("</div>\n");	
		}
		System.out.println(events.toString());
		
		content = content.replace("##events##", events.toString());
		
		
		// missions
		
		StringBuilder mission = new StringBuilder();
		
		// Mission items take precedence, and the single m_Missions entry shows only when the list
		// is empty, without link or image. With neither, the section is the empty string, so
		// ##missions## is removed rather than left visible.
		if(!m_Bulletin.m_MissionItems.isEmpty()) {
			mission.append("<div class=\"center\">\n<h2>Focus on Missions</h2>\n</div>");
		
			for(OMissionItem item : m_Bulletin.m_MissionItems) { 
				boolean haslink = (item.m_Link != null);
				boolean hasimage = (item.m_ImageURL != null);
				
				mission.append("<div class=\"center gap\">\n");
				if(haslink)
					mission.append("<h3><a href=\""+item.m_Link+"\">"+item.m_Name+"</a></h3>");
				else
					mission.append("<h3>"+item.m_Name+"</h3>");
				if(hasimage)
					mission.append("<p><img src=\""+item.m_ImageURL+"\" /></p>");
				mission.append("<p class=\"left lead\">"+item.m_Description+"</p>");
				mission.append("</div>\n");	
			}
		}
		else if(m_Bulletin.m_Missions != null) {
			mission.append("<div class=\"center\">\n<h2>Focus on Missions</h2>\n</div>");
		    mission.append("<div class=\"center gap\">\n");
			mission.append("<h3>"+m_Bulletin.m_Missions.m_Name+"</h3>");
			mission.append("<p class=\"left lead\">"+m_Bulletin.m_Missions.m_Description+"</p>");
			mission.append("</div>\n");				
		}
		System.out.println(mission.toString());
		
		content = content.replace("##missions##", mission.toString());
	
		// prayer
		StringBuilder prayer = new StringBuilder();
		prayer.append("<div class=\"center\">\n<h2>Prayer Requests</h2>\n</div>");
		for(OPrayerItem item : m_Bulletin.m_PrayerItems) { 
			boolean haslink = (item.m_Link != null);
			boolean hasimage = (item.m_ImageURL != null);
			
			prayer.append("<div class=\"center gap\">\n");
			
			// Unlike events, a prayer with a null or empty name gets no heading at all, and so its
			// link is not shown either.
			if(item.m_Name != null && item.m_Name.length() > 0) {
				if(haslink)
					prayer.append("<h3><a href=\""+item.m_Link+"\">"+item.m_Name+"</a></h3>");
				else
					prayer.append("<h3>"+item.m_Name+"</h3>");
			}
			if(hasimage)
				prayer.append("<p><img src=\""+item.m_ImageURL+"\" /></p>");
			prayer.append("<p class=\"left lead\">"+item.m_Description+"</p>");
			prayer.append("</div>\n");	
		}
		System.out.println(prayer.toString());
		
		content = content.replace("##prayers##", prayer.toString());
		
		// The writer is neither flushed nor closed here; the caller owns it.
		writer.write(content);
	}
	
	/**
	 * Word XML form for the full layout. Team names and message details replace their placeholders
	 * directly. Events, prayers and missions become runs of w:p paragraphs placed where
	 * ##announcements##, ##prayers## and ##missions## sit inside the template's XML. News is not
	 * used, and m_Missions is ignored when m_MissionItems is empty.
	 */
	public void generateWordXML(Writer writer) throws Exception {
		byte[] encoded = Files.readAllBytes(Paths.get(m_Template));
		String content = new String(encoded);
		
		// These values go in as written, without convertStringToXMLText. Each team member and name
		// must be non-null, because String.replace throws NullPointerException on a null
		// replacement.
		content = content.replace("##servicedate##", m_Bulletin.m_Date);
		content = content.replace("##presider##", m_Bulletin.m_ProgramTeam.m_Presider.m_Name);
		content = content.replace("##music##", m_Bulletin.m_ProgramTeam.m_WorshipLeader.m_Name);
		content = content.replace("##media##", m_Bulletin.m_ProgramTeam.m_Media.m_Name);
		content = content.replace("##slides##", m_Bulletin.m_ProgramTeam.m_SlideOperator.m_Name);
		
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Joins usher names with " and ": three ushers A, B and C give "A and B and C", and no
		// ushers give an empty string.
		for(OPerson usher : m_Bulletin.m_ProgramTeam.m_Ushers) {
			if(!first)
				sb.append(" and ");
			sb.append(usher.m_Name);
			first = false;
		}
		content = content.replace("##ushers##", sb.toString());
		sb.setLength(0);
		
		// Matches names that start with Message, case-sensitively, so Message 2 matches but
		// message does not. The first match replaces every ##message##, ##scripture## and
		// ##speaker##, and later matches find nothing left. With no match, those placeholders stay
		// in the output. A null scripture or speaker blanks its placeholder.
		for(OProgramItem item : m_Bulletin.m_ProgramItems) { 
			if(!item.m_Name.startsWith("Message"))
				continue;
			content = content.replace("##message##", item.m_Title);
			if(item.m_Scripture != null)
				content = content.replace("##scripture##", item.m_Scripture);
			else
				content = content.replace("##scripture##", "");
			if(item.m_Speaker != null)
				content = content.replace("##speaker##", item.m_Speaker);
			else
				content = content.replace("##speaker##", "");
		}
		
		// events		
		StringBuilder events = new StringBuilder();
		for(OEventItem item : m_Bulletin.m_EventItems) { 
			// Each event becomes one paragraph. The description is escaped before it goes into
			// w:t, so XML markup characters in it appear as plain text.
			events.append("<w:p w:rsidR=\"00BE0EE5\" w:rsidRDefault=\"00BE0EE5\" w:rsidP=\"00BE0EE5\"><w:pPr><w:spacing w:after=\"0\"/><w:ind w:firstLine=\"701\"/><w:textAlignment w:val=\"center\"/><w:rPr><w:color w:val=\"000000\"/><w:sz w:val=\"20\"/><w:szCs w:val=\"20\"/><w:lang w:eastAsia=\"zh-CN\"/></w:rPr></w:pPr><w:bookmarkStart w:id=\"0\" w:name=\"_GoBack\"/><w:r><w:rPr><w:color w:val=\"000000\"/><w:sz w:val=\"20\"/><w:szCs w:val=\"20\"/><w:lang w:eastAsia=\"zh-CN\"/></w:rPr>");
			// String.valueOf renders a null description as the text null rather than failing.
			events.append("<w:t>"+XMLWriter.convertStringToXMLText(String.valueOf(item.m_Description))+"</w:t></w:r></w:p>");
		}
		System.out.println(events.toString());
		content = content.replace("##announcements##", events.toString());
		
		StringBuilder prayer = new StringBuilder();
		for(OPrayerItem item : m_Bulletin.m_PrayerItems) { 
			// Each prayer becomes one paragraph: the escaped description run, then a run holding a
			// single space that xml:space="preserve" keeps from being stripped.
			prayer.append("<w:p w:rsidR=\"005F77B7\" w:rsidRPr=\"002911C7\" w:rsidRDefault=\"00BE0EE5\" w:rsidP=\"005F77B7\"><w:pPr><w:spacing w:after=\"0\"/><w:ind w:firstLine=\"701\"/><w:textAlignment w:val=\"center\"/><w:rPr><w:rFonts w:eastAsia=\"Times New Roman\" w:cs=\"Times New Roman\"/><w:color w:val=\"000000\"/><w:sz w:val=\"8\"/><w:szCs w:val=\"8\"/><w:lang w:eastAsia=\"zh-CN\"/></w:rPr></w:pPr><w:r><w:rPr><w:rFonts w:eastAsia=\"Times New Roman\" w:cs=\"Times New Roman\"/><w:color w:val=\"000000\"/><w:sz w:val=\"20\"/><w:szCs w:val=\"20\"/></w:rPr>");
			prayer.append("<w:t>"+XMLWriter.convertStringToXMLText(String.valueOf(item.m_Description))+"</w:t></w:r><w:r w:rsidR=\"005F77B7\"><w:rPr><w:rFonts w:eastAsia=\"Times New Roman\" w:cs=\"Times New Roman\"/><w:color w:val=\"000000\"/><w:sz w:val=\"20\"/><w:szCs w:val=\"20\"/><w:lang w:eastAsia=\"zh-CN\"/></w:rPr><w:t xml:space=\"preserve\"> </w:t></w:r></w:p>");
		}
		content = content.replace("##prayers##", prayer.toString());
		
		StringBuilder mission = new StringBuilder();
		
		// Only the item list feeds this section; an empty list yields an empty string, which
		// removes ##missions##.
		if(!m_Bulletin.m_MissionItems.isEmpty()) {		
			for(OMissionItem item : m_Bulletin.m_MissionItems) { 
				mission.append("<w:p w:rsidR=\"00BE0EE5\" w:rsidRDefault=\"00BE0EE5\" w:rsidP=\"00BE0EE5\"><w:pPr><w:pStyle w:val=\"NoSpacing\"/><w:ind w:firstLine=\"700\"/><w:rPr><w:rFonts w:eastAsia=\"Times New Roman\" w:cs=\"Times New Roman\"/><w:color w:val=\"000000\"/><w:sz w:val=\"20\"/><w:szCs w:val=\"20\"/><w:lang w:eastAsia=\"zh-CN\"/></w:rPr></w:pPr><w:r><w:rPr><w:rFonts w:eastAsia=\"Times New Roman\" w:cs=\"Times New Roman\"/><w:color w:val=\"000000\"/><w:sz w:val=\"20\"/><w:szCs w:val=\"20\"/><w:lang w:eastAsia=\"zh-CN\"/></w:rPr>");
				String desc = item.m_Description;
				mission.append("<w:t>"+XMLWriter.convertStringToXMLText(String.valueOf(desc))+"</w:t></w:r></w:p>\n");
			}
		}
		
		System.out.println(mission.toString());
		
		content = content.replace("##missions##", mission.toString());
		
		writer.write(content);
	}
	
	
	/**
	 * Same steps as generateWordXML, for a half-page template. It also fills ##video##, which
	 * makes m_Video and its name required. Only the event paragraphs are built differently;
	 * prayers and missions use identical markup.
	 */
	public void generateWordXMLHalfPage(Writer writer) throws Exception {
		byte[] encoded = Files.readAllBytes(Paths.get(m_Template));
		String content = new String(encoded);
		
		content = content.replace("##servicedate##", m_Bulletin.m_Date);
		content = content.replace("##presider##", m_Bulletin.m_ProgramTeam.m_Presider.m_Name);
		content = content.replace("##music##", m_Bulletin.m_ProgramTeam.m_WorshipLeader.m_Name);
		content = content.replace("##media##", m_Bulletin.m_ProgramTeam.m_Media.m_Name);
		content = content.replace("##slides##", m_Bulletin.m_ProgramTeam.m_SlideOperator.m_Name);
		content = content.replace("##video##", m_Bulletin.m_ProgramTeam.m_Video.m_Name);
		
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(OPerson usher : m_Bulletin.m_ProgramTeam.m_Ushers) {
			if(!first)
				sb.append(" and ");
			sb.append(usher.m_Name);
			first = false;
		}
		content = content.replace("##ushers##", sb.toString());
		sb.setLength(0);
		
		for(OProgramItem item : m_Bulletin.m_ProgramItems) { 
			if(!item.m_Name.startsWith("Message"))
				continue;
			content = content.replace("##message##", item.m_Title);
			if(item.m_Scripture != null)
				content = content.replace("##scripture##", item.m_Scripture);
			else
				content = content.replace("##scripture##", "");
			if(item.m_Speaker != null)
				content = content.replace("##speaker##", item.m_Speaker);
			else
				content = content.replace("##speaker##", "");
		}
		
		// events		
		StringBuilder events = new StringBuilder();
		for(OEventItem item : m_Bulletin.m_EventItems) { 
			// Each event paragraph carries w:numPr at level 0, so it takes list numbering from a
			// numbering definition the template itself must provide under that numId.
			events.append("<w:p w14:paraId=\"7BE2C3CC\" w14:textId=\"77777777\" w:rsidR=\"003016BC\" w:rsidRDefault=\"004913E8\" w:rsidP=\"004913E8\">");
			events.append("<w:pPr>");
			events.append("<w:pStyle w:val=\"NoSpacing\"/>");
			events.append("<w:numPr>");
			events.append("<w:ilvl w:val=\"0\"/>");
			events.append("<w:numId w:val=\"21\"/>");
			events.append("</w:numPr>");
			events.append("<w:rPr>");
			events.append("<w:sz w:val=\"20\"/>");
			events.append("<w:szCs w:val=\"20\"/>");
			events.append("</w:rPr>");
			events.append("</w:pPr>");
			events.append("<w:r>");
			events.append("<w:rPr>");
			events.append("<w:sz w:val=\"20\"/>");
			events.append("<w:szCs w:val=\"20\"/>");
			events.append("</w:rPr>");
			events.append("<w:t>");
			events.append(XMLWriter.convertStringToXMLText(String.valueOf(item.m_Description)));
			events.append("</w:t>");
			events.append("</w:r>");
			events.append("</w:p>");
		}
		System.out.println(events.toString());
		content = content.replace("##announcements##", events.toString());
	
		StringBuilder prayer = new StringBuilder();
		for(OPrayerItem item : m_Bulletin.m_PrayerItems) { 
			prayer.append("<w:p w:rsidR=\"005F77B7\" w:rsidRPr=\"002911C7\" w:rsidRDefault=\"00BE0EE5\" w:rsidP=\"005F77B7\"><w:pPr><w:spacing w:after=\"0\"/><w:ind w:firstLine=\"701\"/><w:textAlignment w:val=\"center\"/><w:rPr><w:rFonts w:eastAsia=\"Times New Roman\" w:cs=\"Times New Roman\"/><w:color w:val=\"000000\"/><w:sz w:val=\"8\"/><w:szCs w:val=\"8\"/><w:lang w:eastAsia=\"zh-CN\"/></w:rPr></w:pPr><w:r><w:rPr><w:rFonts w:eastAsia=\"Times New Roman\" w:cs=\"Times New Roman\"/><w:color w:val=\"000000\"/><w:sz w:val=\"20\"/><w:szCs w:val=\"20\"/></w:rPr>");
			prayer.append("<w:t>"+XMLWriter.convertStringToXMLText(String.valueOf(item.m_Description))+"</w:t></w:r><w:r w:rsidR=\"005F77B7\"><w:rPr><w:rFonts w:eastAsia=\"Times New Roman\" w:cs=\"Times New Roman\"/><w:color w:val=\"000000\"/><w:sz w:val=\"20\"/><w:szCs w:val=\"20\"/><w:lang w:eastAsia=\"zh-CN\"/></w:rPr><w:t xml:space=\"preserve\"> </w:t></w:r></w:p>");
		}
		content = content.replace("##prayers##", prayer.toString());
		
		StringBuilder mission = new StringBuilder();
		
		if(!m_Bulletin.m_MissionItems.isEmpty()) {		
			for(OMissionItem item : m_Bulletin.m_MissionItems) { 
				mission.append("<w:p w:rsidR=\"00BE0EE5\" w:rsidRDefault=\"00BE0EE5\" w:rsidP=\"00BE0EE5\"><w:pPr><w:pStyle w:val=\"NoSpacing\"/><w:ind w:firstLine=\"700\"/><w:rPr><w:rFonts w:eastAsia=\"Times New Roman\" w:cs=\"Times New Roman\"/><w:color w:val=\"000000\"/><w:sz w:val=\"20\"/><w:szCs w:val=\"20\"/><w:lang w:eastAsia=\"zh-CN\"/></w:rPr></w:pPr><w:r><w:rPr><w:rFonts w:eastAsia=\"Times New Roman\" w:cs=\"Times New Roman\"/><w:color w:val=\"000000\"/><w:sz w:val=\"20\"/><w:szCs w:val=\"20\"/><w:lang w:eastAsia=\"zh-CN\"/></w:rPr>");
				String desc = item.m_Description;
				mission.append("<w:t>"+XMLWriter.convertStringToXMLText(String.valueOf(desc))+"</w:t></w:r></w:p>\n");
			}
		}
		
		System.out.println(mission.toString());
		
		content = content.replace("##missions##", mission.toString());
		
		writer.write(content);
	}
	
}
