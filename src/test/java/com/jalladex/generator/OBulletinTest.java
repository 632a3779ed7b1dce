package com.jalladex.generator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.welrovex.xml.ODOM;

/** The landing-page and ESL generators' pipeline: bulletin XML, OBulletin, processor, template. */
class OBulletinTest {

	static final String BULLETIN = "<Bulletin>\n"
			+ "  <ServiceName>Sunday Worship</ServiceName><Date>December 13</Date>\n"
			+ "  <ProgramItem><Name>Hymn</Name></ProgramItem>\n"
			+ "  <ProgramItem><Name>Message</Name><Title>Light</Title><Scripture>John 1:5</Scripture><Speaker>Pastor Lee</Speaker></ProgramItem>\n"
			+ "  <NewsItem>Choir moves to Thursday.</NewsItem>\n"
			+ "  <EventItem><Name>Carols</Name><Description>At 7 pm.</Description><Link>http://example.org/c</Link></EventItem>\n"
			+ "  <Missions><Name>Food Bank</Name><Description>Bring cans.</Description></Missions>\n"
			+ "  <PrayerItem><Name>Smith family</Name><Description>For healing.</Description></PrayerItem>\n"
			+ "  <ProgramTeam><Presider><Name>Ann</Name></Presider><Usher><Name>Bob</Name></Usher><Usher><Name>Cy</Name></Usher></ProgramTeam>\n"
			+ "</Bulletin>";

	@TempDir
	Path dir;

	private OBulletin read() throws Exception {
		ODOM dom = new ODOM();
		dom.load(BULLETIN);
		OBulletin bulletin = new OBulletin();
		bulletin.readFromXML(dom.newCursor());
		return bulletin;
	}

	private String template(String text) throws Exception {
		return Files.writeString(dir.resolve("template.html"), text).toString();
	}

	@Test
	void landingPageFillsEverySectionFromTheBulletin() throws Exception {
		OBulletinProcessor processor = new OBulletinProcessor(read());
		processor.setTemplate(template("<body>##program##|##news##|##events##|##missions##|##prayers##</body>"));
		StringWriter out = new StringWriter();
		processor.generateHTML(out);
		String html = out.toString();

		assertFalse(html.contains("##"), html);
		assertTrue(html.contains("<h2>Sunday Worship on \nDecember 13</h2>"), html);
		assertTrue(html.contains("<h3>Hymn</h3>"), html);
		assertTrue(html.contains("Light<br/><a href=\"https://www.biblegateway.com/passage/?search=John+1%3A5\">John 1:5</a><br/>Pastor Lee<br/>"), html);
		assertTrue(html.contains("<p class=\"left lead\">Choir moves to Thursday.</p>"), html);
		assertTrue(html.contains("<h3><a href=\"http://example.org/c\">Carols</a></h3>"), html);
		// no MissionItem: the single Missions element is shown
		assertTrue(html.contains("<h3>Food Bank</h3><p class=\"left lead\">Bring cans.</p>"), html);
		assertTrue(html.contains("<h3>Smith family</h3><p class=\"left lead\">For healing.</p>"), html);
	}

	@Test
	void eslPageFillsOnlyTheEvents() throws Exception {
		OESLPageProcessor processor = new OESLPageProcessor(read());
		processor.setTemplate(template("<body>##events##|##news##</body>"));
		StringWriter out = new StringWriter();
		processor.generateHTML(out);
		assertTrue(out.toString().startsWith("<body><div class=\"left gap\">\n<h3><a href=\"http://example.org/c\">Carols</a></h3>"
				+ "<p class=\"left lead\">At 7 pm.</p></div>\n|##news##</body>"), out.toString());
	}
}
