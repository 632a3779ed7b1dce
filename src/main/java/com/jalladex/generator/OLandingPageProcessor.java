/*
 * Builds an HTML landing page from a bulletin by reading a template file and replacing the
 * placeholders ##program##, ##news##, ##events##, ##missions## and ##prayers## with generated
 * markup. The constructor takes the bulletin, setTemplate must be called with a file path before
 * generateHTML, and generateHTML writes the finished page to the given Writer. Each section is
 * assembled in its own StringBuilder from the bulletin's item lists or its mission record, printed
 * to standard output, then substituted into the template.
 */
package com.jalladex.generator;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OLandingPageProcessor {

    OBulletin m_Bulletin;
    /**
     * Path of the template file, read again on every generateHTML call; if setTemplate was never
     * called it is null and Paths.get throws before anything is written.
     */
    String m_Template;

    public OLandingPageProcessor(OBulletin xBulletin)
    {
        m_Bulletin = xBulletin;
    }

    public void setTemplate(String xTemplate)
    {
        m_Template = xTemplate;
    }

    public void generateHTML(Writer xWriter) throws Exception
    {
        byte[] encoded = Files.readAllBytes(Paths.get(m_Template));
        // new String(byte[]) names no charset, so the template is decoded with the platform
        // default charset.
        String content = new String(encoded);

        StringBuilder prog = new StringBuilder();

        prog.append("<div class=\"center\">\n");
        // String concatenation turns a null service name or date into the literal text "null" in
        // the heading.
        prog.append("<h2>" + m_Bulletin.m_ServiceName + " on \n");
        prog.append(""+ m_Bulletin.m_Date + "</h2>");
        prog.append("</div>");
        for(OProgramItem programitem : m_Bulletin.m_ProgramItems)
        {
            prog.append("<div class=\"center gap\">\n");
            prog.append("<h3>" + programitem.m_Name + "</h3>\n");
            // The speaker paragraph is added only when m_Speaker is non-null; an empty string
            // still yields an empty paragraph.
            if(programitem.m_Speaker != null)
            {
                prog.append("<p class=\"lead\">" + programitem.m_Speaker + "</p>");
            }
            prog.append("</div>\n");

        }
        System.out.println(prog.toString());
        // String.replace substitutes every occurrence, so a template that repeats ##program## gets
        // the block at each spot; if the placeholder is absent the content is left unchanged.
        content = content.replace("##program##",prog.toString());

        StringBuilder news = new StringBuilder();

        news.append("<div class=\"center\">\n<h2>News</h2>\n</div>");

        // An empty news list still produces the News heading with no item blocks after it.
        for(ONewsItem newsitem : m_Bulletin.m_NewsItems)
        {
            news.append("<div class=\"center gap\">\n");
            news.append("<p class=\"left lead\">" + newsitem.m_Description + "</p>");
            news.append("</div>\n");

        }
        System.out.println(news.toString());
        content = content.replace("##news##",news.toString());

        StringBuilder events = new StringBuilder();

        events.append("<div class=\"center\">\n<h2>Upcoming Events</h2>\n</div>");

        for(OEventItem eventitem : m_Bulletin.m_EventItems)
        {
            // Link and image are independent options: a link wraps the name in an anchor, and an
            // image URL inserts an img paragraph between heading and description. For example, an
            // event with a link but no image gives an anchored h3 followed directly by the
            // description paragraph.
            boolean haslink = eventitem.m_Link != null;
            boolean hasimage = eventitem.m_ImageURL != null;
            events.append("<div class=\"center gap\">\n");
            if(haslink) {
                events.append("<h3><a href=\"" + eventitem.m_Link + "\">" + eventitem.m_Name + "</a></h3>");
            }else{
                events.append("<h3>" + eventitem.m_Name + "</h3>");
            }
            if(hasimage)
            {
                events.append("<p><img src=\"" + eventitem.m_ImageURL + "\" /></p>");
            }
            events.append("<p class=\"left lead\">" + eventitem.m_Description + "</p>");
            events.append("</div>\n");

        }
        System.out.println(events.toString());
        content = content.replace("##events##",events.toString());

        StringBuilder missions = new StringBuilder();

        missions.append("<div class=\"center\">\n<h2>Focus on Missions</h2>\n</div>");
        missions.append("<div class=\"center gap\">\n");
        // m_Missions is dereferenced without a check, so the bulletin must carry a missions record
        // or this line throws.
        missions.append("<h3>" + m_Bulletin.m_Missions.m_Name + "</h3>");
        missions.append("<p class=\"left lead\">" + m_Bulletin.m_Missions.m_Description + "</p>");
        missions.append("</div>\n");

        System.out.println(missions.toString());
        content = content.replace("##missions##",missions.toString());


        StringBuilder prayers = new StringBuilder();

        prayers.append("<div class=\"center\">\n<h2>Prayer Requests</h2>\n</div>");
        for(OPrayerItem prayeritem : m_Bulletin.m_PrayerItems)
        {
            // Prayer requests follow the same link and image rules as events.
            boolean haslink = prayeritem.m_Link != null;
            boolean hasimage = prayeritem.m_ImageURL != null;
            prayers.append("<div class=\"center gap\">\n");
            if(haslink) {
                prayers.append("<h3><a href=\"" + prayeritem.m_Link + "\">" + prayeritem.m_Name + "</a></h3>");
            }else{
                prayers.append("<h3>" + prayeritem.m_Name + "</h3>");
            }
            if(hasimage)
            {
                prayers.append("<p><img src=\"" + prayeritem.m_ImageURL + "\" /></p>");
            }
            prayers.append("<p class=\"left lead\">" + prayeritem.m_Description + "</p>");
            prayers.append("</div>\n");

        }
        System.out.println(prayers.toString());
        content = content.replace("##prayers##", prayers.toString());

        // Only the fully substituted page is written; the writer is neither flushed nor closed
        // here, so the caller owns it.
        xWriter.write(content);
    }
}
