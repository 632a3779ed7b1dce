/*
 * Checks whether text can be carried in the pixels of a PNG image. main reads a script file into
 * one string. test puts the text length in pixel (0,0) and each character code in the following
 * pixels row by row, writes the PNG to disk, decodes it again and compares each pixel with the
 * source text. testGoogleBase reads the same layout from an image fetched from a fixed URL and
 * writes the recovered values to a file.
 */
package com.welrovex.tests;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.net.URL;

import javax.imageio.ImageIO;

public class PNGEncoder{
    public static void main(String[] args){
        try{
            PNGEncoder encoder = new PNGEncoder();
            FileReader reader = new FileReader("c:/openspotxp/rsrc/com/welrovex/workspace/OWorkSpace.js");
            LineNumberReader linereader = new LineNumberReader(reader);
            String line = linereader.readLine();
            StringBuffer buf = new StringBuffer();

            while(line!=null){
                // readLine strips line terminators, so each line gets "\n" back, which turns any
                // CRLF into LF.
                buf.append(line+"\n");
                line = linereader.readLine();
            }
            encoder.test(buf.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void test(String text) throws Exception{
        int textlen = text.length();
        System.out.println("textlength = "+textlen);
        int width = 512;
        // Rows must hold textlen+1 pixels, counting the length pixel. For example, textlen 1000
        // gives 1001/512+1 = 2 rows, which is 1024 pixels.
        int height = (textlen+1)/width + 1;
        System.out.println("img width="+width+", height="+height);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // TYPE_INT_ARGB keeps a full int per pixel with the top byte as alpha, so a char code (at
        // most 0xFFFF) is stored with alpha 0.
        img.setRGB(0, 0, textlen);
        // Characters start at column 1 because (0,0) holds the length; w wraps to 0 and h advances
        // at the row end.
        int w=1, h=0;
        for(int i=0; i<textlen; i++){
            img.setRGB(w, h, (int)text.charAt(i));
            if(++w==width){ w=0; h++;}
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        byte[] buf = bos.toByteArray();
        System.out.println("Image Size = "+buf.length);

        FileOutputStream fos = new FileOutputStream("c:/temp/OButtons.js.png");
        fos.write(buf);
        fos.close();

        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        BufferedImage img2 = ImageIO.read(bis);
        int width2 = img2.getWidth();
        int height2 = img2.getHeight();
        // The decoded length drives the compare loop even when it differs from the original. If it
        // is larger, charAt throws StringIndexOutOfBoundsException.
        int len2 = img2.getRGB(0, 0);
        System.out.println("New img width="+width2+", height="+height2);
        System.out.println("New textlen = "+len2);
        if(len2!=textlen){
            System.out.println("ERROR: WRONG SIZE: orig len="+textlen+", new len="+len2);
        }
        int w2=1, h2=0;
        int c;
        for(int i=0; i<len2; i++){
            c = img2.getRGB(w2, h2);
            if(c != (int)text.charAt(i)){
                System.out.println("ERROR");
            }
            if(++w2==width2){ w2=0; h2++;}
        }
    }

    public void testGoogleBase(String text) throws Exception{
        String rsrc = "http://base.google.com/base_media?q=hand-7761529499843769673&size=1";
        BufferedImage img = ImageIO.read(new URL(rsrc));
        int width = img.getWidth();
        img.getHeight();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // n is the length stored in pixel (0,0). ByteArrayOutputStream.write(int) keeps only the
        // low eight bits of each pixel value.
        int n = img.getRGB(0, 0);
        int w=1, h=0;
        int c;
        for(int i=0; i<n; i++){
            c = img.getRGB(w, h);
            if(c != (int)text.charAt(i)){
                System.out.println("ERROR");
            }
            bos.write(c);
            if(++w==width){ w=0; h++;}
        }
        byte[] buf = bos.toByteArray();
        FileOutputStream fos = new FileOutputStream("c:/temp/OWorkSpaceNew.js");
        fos.write(buf);
        fos.close();
    }
}
