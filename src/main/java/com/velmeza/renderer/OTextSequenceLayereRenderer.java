/*
 * Overlays timed lyric lines on video frames. init derives the layer's total frame count from
 * measures, beats, tempo and frame rate, then parses the source file into a list of text frames
 * with inclusive start and end frame numbers. setStartRenderFrame picks the entry that contains a
 * starting frame, and renderFrame moves forward through the list one entry at a time as frames
 * pass each end. Each text is drawn as a black shadow offset by five pixels, then in white on top,
 * with "~" separating lines.
 */
package com.velmeza.renderer;

import com.velmeza.model.OTextSequenceLayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class OTextSequenceLayereRenderer implements ILayerRenderer {
    OTextSequenceLayer m_Layer;
    /**
     * renderFrame steps through this list by index, so file order is display order.
     */
    ArrayList<OTextFrame> m_TextFrames;
    OTextFrame m_CurrentFrame;
    int m_CurrentFrameIndex=0;
    int m_TotalBeats;
    int m_TotalFrames;

    public OTextSequenceLayereRenderer(OTextSequenceLayer layer) {
        m_Layer = layer;
    }

    @Override
    public void init() throws Exception {
        m_TextFrames = new ArrayList<>();
        m_TotalBeats = m_Layer.getTotalMeasures() * m_Layer.getBeats();
        // Integer math runs left to right and truncates at the division: 8 measures of 4 beats
        // give 32 beats; at tempo 120 that is 32*60/120 = 16 seconds, and at 30 fps it is 480
        // frames. A tempo of 0 throws ArithmeticException.
        m_TotalFrames = m_TotalBeats*60/m_Layer.getTempo()*m_Layer.getProject().getFrameRate();
        // Must come after the totals, because calculateFrame divides by them.
        readLyricsMeasuresFile();
    }

    /**
     * Each nonblank line is start;end;text, where start and end are measure:beat positions
     * converted by calculateFrame. Blank lines are skipped, and a line with fewer than three
     * fields throws ArrayIndexOutOfBoundsException.
     */
    void readLyricsMeasuresFile() throws Exception
    {	FileReader stream = new FileReader(m_Layer.getSourcePath());

    LineNumberReader reader = new LineNumberReader(stream);
    String line = reader.readLine();
    while(line != null)
    {
        if(line.trim().length() > 0)
        {
            System.out.println(line);
            OTextFrame frame = new OTextFrame();
            frame.m_StartFrame = calculateFrame(line.split(";")[0]);
            frame.m_EndFrame = calculateFrame(line.split(";")[1]);
            frame.m_Text = line.split(";")[2];
            m_TextFrames.add(frame);
        }
        line = reader.readLine();
    }
    }

    int calculateFrame(String measureString)
    {
        // The first character of each part is dropped before parsing, so "m3:b2.5" gives m=3 and
        // b=2.5.
        String mstring = measureString.split(":")[0].substring(1);
        String bstring = measureString.split(":")[1].substring(1);
        int m = Integer.parseInt(mstring);
        float b = Float.parseFloat(bstring);
        // The cast truncates (m-1)*beats + b - 2 before scaling. With 4 beats, m=3 and b=2.5, that
        // is 8.5, truncated to 8, then 8*480/32 = 120.
        int frame = (int)((m-1)*m_Layer.getBeats() + b-2)*m_TotalFrames/m_TotalBeats;
        System.out.println("frame="+frame);
        return frame;
    }
    /**
     * Same line format, but start and end are times parsed by the layer and multiplied by the
     * frame rate to get frame numbers.
     */
    void readLyricsTimeFile() throws Exception
    {	FileReader stream = new FileReader(m_Layer.getSourcePath());

        LineNumberReader reader = new LineNumberReader(stream);
        String line = reader.readLine();
        while(line != null)
        {
            if(line.trim().length() > 0)
            {
                System.out.println(line);
                OTextFrame frame = new OTextFrame();
                frame.m_StartTime = m_Layer.readTime(line.split(";")[0]);
                frame.m_EndTime = m_Layer.readTime(line.split(";")[1]);
                frame.m_Text = line.split(";")[2];
                frame.m_StartFrame = frame.m_StartTime * m_Layer.getProject().getFrameRate();
                frame.m_EndFrame = frame.m_EndTime * m_Layer.getProject().getFrameRate();
                m_TextFrames.add(frame);
            }
            line = reader.readLine();
        }
    }

    public void setStartRenderFrame(int frameindex)
    {
        // Frame 0 always selects the first entry, even if it starts later, and renderFrame waits
        // for its start; an empty list throws IndexOutOfBoundsException.
        if(frameindex==0) {
            m_CurrentFrame = m_TextFrames.get(0);
            return;
        }
        // Linear search over inclusive ranges. A frame that falls in a gap leaves no current
        // entry, so renderFrame draws nothing from then on.
        for(int i=0;i<m_TextFrames.size();i++) {
            OTextFrame textFrame = m_TextFrames.get(i);
            if(frameindex>=textFrame.m_StartFrame && frameindex<=textFrame.m_EndFrame) {
                m_CurrentFrame = textFrame;
                m_CurrentFrameIndex = i;
                return;
            }
        }
        m_CurrentFrame = null;
    }

    @Override
    public void renderFrame(int frameindex, Graphics2D g) throws Exception
    {
        if(m_CurrentFrame == null) return;
        if(frameindex<m_CurrentFrame.m_StartFrame) return;
        // Moves ahead by exactly one entry per call, so frames must be rendered in increasing
        // order for each entry to appear on time.
        if(frameindex>m_CurrentFrame.m_EndFrame) {
            m_CurrentFrameIndex++;
            if(m_CurrentFrameIndex>=m_TextFrames.size()) {
                m_CurrentFrame=null;
                return;
            }
            m_CurrentFrame = m_TextFrames.get(m_CurrentFrameIndex);
            if( frameindex<m_CurrentFrame.m_StartFrame) return;
        }
        String text = m_CurrentFrame.m_Text;
        // Font size and the (100, 80) origin are fixed pixel values that do not depend on the
        // target image size.
        g.setFont(new Font("SansSerif", Font.BOLD, 140));
        FontMetrics fontMetrics = g.getFontMetrics();
        fontMetrics.getStringBounds(text, g);
        int x = 100;
        int y = 80;
        g.setColor(Color.black);
        drawString(g, text, x+5, y+5);
        g.setColor(Color.white);
        drawString(g, text, x, y);
    }

    void drawString(Graphics g, String text, int x, int y) {
        // y is increased before each draw, so the first line's baseline sits one font height below
        // y and each later line sits one height lower.
        for (String line : text.split("~"))
            g.drawString(line, x, y += g.getFontMetrics().getHeight());
    }

    /**
     * Start and end frames are inclusive; the time fields are filled only by readLyricsTimeFile.
     */
    class OTextFrame
    {
        long m_StartTime;
        long m_EndTime;
        String m_Text;
        long m_StartFrame;
        long m_EndFrame;
    }

}
