/*
 * Writes one HTML page per program item that plays the item's video: the first click on the page
 * starts playback and any later click goes to the next numbered page. setItem must be called
 * before renderItem, because it stores the item and sets the page count from the item's program.
 */
package com.velmeza.renderer;

import com.velmeza.model.OVideoItem;

import java.io.File;
import java.io.FileWriter;

public class OVideoItemRenderer extends OProgramItemRenderer {
    OVideoItem m_VideoItem;
    public void setItem(OVideoItem item)
    {
        m_VideoItem = item;
        setPageCount(m_VideoItem.getProgram().getItemCount());
    }

    @Override
    public void renderItem(int i) throws Exception {
        // The base renderer runs before this page is written.
        super.renderItem(i);

        File f = new File(m_VideoItem.getOutputFolderPath(), "screen" + i + ".html");
        // Creates the output folder if needed so that the writer can open the file.
        f.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(f);

        writer.write("<script src=\"tools.js\"></script>\r\n");
        writer.write("<script>\r\n");
        writer.write("var g_Counter=0;\r\n");

        // Neighbour links come from the index alone, so for i = 2 they are screen3.html and
        // screen1.html.
        writer.write("var g_NextPageURL = \"screen"+(i+1)+".html\";\r\n");
        writer.write("var g_PrevPageURL = \"screen"+(i-1)+".html\";\r\n");

        writer.write("var g_ItemType = \"video\";\r\n");
        writer.write("function onPageClick()\r\n");
        writer.write("{\r\n");
        // g_Counter makes the first click start the video and every later click navigate away.
        writer.write("    if (g_Counter == 0)\r\n");
        writer.write("    {\r\n");
        writer.write("        video = document.getElementById(\"TheVideo\");\r\n");
        writer.write("        video.play();\r\n");
        writer.write("        g_Counter++;\r\n");
        writer.write("    }\r\n");
        writer.write("    else\r\n");
        writer.write("        document.location.href=g_NextPageURL;\r\n");
        writer.write("}\r\n");

        writer.write("</script>\r\n");
        writer.write("<body onload=\"onBodyLoad()\">\r\n");
        writer.write("<video onclick=\"onPageClick()\" id=\"TheVideo\" style=\"margin:0;padding:0;\" width=\"100%\" height=\"100%\" src=\""+m_VideoItem.get_SourcePath()+"\" type=\"video/mp4\">\r\n");
        writer.write("Your browser does not support the video tag.\r\n");
        writer.write("</video> \r\n");

        // The controls go inside the body, after the video element and before the body closes.
        renderControls(writer);
        writer.write("</body>\r\n");

        writer.close();
    }

}
