/*
 * Standalone tool that reads one image, draws a caption onto a copy of it with a black shadow
 * offset by five pixels under white text, and writes the result to another file. main supplies a
 * fixed caption and fixed paths, addTextOverlay does the drawing, and drawString splits the
 * caption into lines.
 */
package com.velmeza.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class OMusicVideoProcessor {

    public static void main(String... args) throws IOException {
        String text = "We turn to You";

        File input = new File("C:\\sampleuser\\localdocument\\sampleproject\\mbb\\WorshipJune3\\video\\image001.png");
        File output = new File("C:\\sampleuser\\localdocument\\sampleproject\\mbb\\WorshipJune3\\video\\dimage002.png");

        addTextOverlay(text, "png", input, output);
    }

    private static void addTextOverlay(String text, String type, File source, File destination) throws IOException {
        BufferedImage image = ImageIO.read(source);
        // PNG output keeps an alpha channel; any other type uses plain RGB, so "jpg" gives
        // TYPE_INT_RGB.
        int imageType = "png".equalsIgnoreCase(type)? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage watermarked = new BufferedImage(image.getWidth(), image.getHeight(), imageType);

        // initializes necessary graphic properties
        Graphics2D g = (Graphics2D) watermarked.getGraphics();
        // The source is copied onto the new image first, so the text is drawn over it.
        g.drawImage(image, 0, 0, null);
        // Set after the copy, so the antialiasing hint affects only the text.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
        g.setFont(new Font("SansSerif", Font.BOLD, 144));
        FontMetrics fontMetrics = g.getFontMetrics();
        fontMetrics.getStringBounds(text, g);
        int x = 100;
        int y = 100;
        g.setColor(Color.BLACK);
        drawString(g, text, x+5, y+5);
        g.setColor(Color.WHITE);
        drawString(g, text, x, y);

        // The image keeps its pixels after the graphics context is disposed, so writing before
        // disposing is not required for correct output.
        ImageIO.write(watermarked, type, destination);
        g.dispose();
    }

    private static void drawString(Graphics g, String text, int x, int y) {
        // Splits on newline, and the first line's baseline lands one font height below y because y
        // is increased before each draw.
        for (String line : text.split("\n"))
            g.drawString(line, x, y += g.getFontMetrics().getHeight());
    }
}
