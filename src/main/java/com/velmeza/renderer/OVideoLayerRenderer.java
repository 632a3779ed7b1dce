/*
 * Draws a video layer by first extracting its frames as numbered PNG files into a new temporary
 * folder with an ffmpeg run, then drawing the next image of that sequence on each visible frame.
 * Images are loaded on first use and cached by index. After the computed image count the index
 * wraps back to 1, so the clip loops. init must finish before renderFrame, which needs the folder
 * path and the count.
 */
package com.velmeza.renderer;

import com.velmeza.model.OVideoLayer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class OVideoLayerRenderer implements ILayerRenderer {
    OVideoLayer m_Layer;
    /**
     * Set in init to the layer's duration times the frame rate.
     */
    long m_ImageCount=0;
    /**
     * Starts at 1 because ffmpeg numbers image%d output from 1.
     */
    int m_CurrentImageIndex=1;
    boolean m_Forward = true;
    String m_TempFolderPath = null;

    /**
     * Every decoded image stays cached for the life of the renderer, so memory grows with clip
     * length.
     */
    HashMap<Integer, BufferedImage> m_BufferedImages = new HashMap<>();

    public OVideoLayerRenderer(OVideoLayer layer)
    {
        m_Layer = layer;
    }

    @Override
    public void renderFrame(int frameindex, Graphics2D g) throws Exception {
        // The index advances only on visible frames, so the clip pauses while the layer is hidden
        // instead of skipping ahead.
        if(!m_Layer.isVisible(frameindex)) return;

        BufferedImage image = m_BufferedImages.get(m_CurrentImageIndex);
        if(image == null) {
            String imgfilepath = m_TempFolderPath + "image" + m_CurrentImageIndex + ".png";
            System.out.println(imgfilepath);
            File imgfile = new File(imgfilepath);
            image = ImageIO.read(imgfile);
            m_BufferedImages.put(m_CurrentImageIndex, image);
        }
        g.drawImage(image, 0, 0, null);
        m_CurrentImageIndex++;
        // With 90 images, the index returns to 1 after image 90 is drawn.
        if(m_CurrentImageIndex>m_ImageCount) m_CurrentImageIndex = 1;

    }

    @Override
    public void init() throws Exception {
        // A trailing separator lets file names be appended to the path directly.
        m_TempFolderPath = Files.createTempDirectory("vr7").toString() + File.separator;
        File folder = new File(m_TempFolderPath);
        folder.mkdirs();

        // extract the video's frames as numbered images with ffmpeg
        // The ffmpeg program is the setting velmeza.ffmpeg. It extracts at the project frame rate,
        // which the image count below assumes, and the frames are read only after it ends.
        String[] cmd = {System.getProperty("velmeza.ffmpeg", "C:\\ffmpeg\\ffmpeg-4.0-win64-static\\bin\\ffmpeg"), "-i", m_Layer.getSourcePath(),
            "-vf", "fps=" + m_Layer.getProject().getFrameRate(), new File(m_TempFolderPath + "image%d.png").getAbsolutePath()};
        System.out.println(String.join(" ", cmd));
        // Blocks until the extraction process ends, so the images are on disk before any frame is
        // rendered.
        new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start().waitFor();
        // For example, an end of 5 and a start of 2 at frame rate 30 give (5-2)*30 = 90 images.
        m_ImageCount = (m_Layer.getEndTime()-m_Layer.getStartTime())* m_Layer.getProject().getFrameRate();
    }
}
