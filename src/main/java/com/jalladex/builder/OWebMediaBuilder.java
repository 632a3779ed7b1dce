/*
 * Scales one image to several fixed sizes and saves each result as a JPEG. main() requests
 * 640x480, 468x60 and 728x90 from a sample image. resizeImages() reads the source once and calls
 * resizeImage() for each dimension, which stretches the whole image onto a new canvas of exactly
 * that size without keeping the aspect ratio.
 */
package com.jalladex.builder;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class OWebMediaBuilder {
    
    public static void main(String args[]){
        
        try{
            ArrayList<Dimension> imagedims = new ArrayList<Dimension>();
            
            imagedims.add(new Dimension(640,480));
            imagedims.add(new Dimension(468,60));
            imagedims.add(new Dimension(728,90));
            
            OWebMediaBuilder builder = new OWebMediaBuilder();
            builder.resizeImages("E:\\downloads\\periodfont\\SNLConfBannerHires2.jpg","E:\\downloads\\periodfont\\",imagedims);
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void run()throws Exception {
        
    }
    
    
    public void resizeImages(String origImagePath_, String outputDir_, List<Dimension> dimensions_) throws Exception {
        BufferedImage originalImage = ImageIO.read(new File(origImagePath_));
        // ImageIO can return TYPE_CUSTOM images, and a new BufferedImage cannot be created with
        // that type, so such sources fall back to TYPE_INT_ARGB.
        int type = originalImage.getType() == BufferedImage.TYPE_CUSTOM? BufferedImage.TYPE_INT_ARGB : originalImage.getType();
        
        for(int i=0;i<dimensions_.size();i++){
            Dimension dim = dimensions_.get(i);
            BufferedImage resizeImageJpg = resizeImage(originalImage,dim.width,dim.height, type);
            // The output directory is joined by plain concatenation, so it needs a trailing
            // separator; the 468x60 size is saved as TestImg_468x60.jpg.
            ImageIO.write(resizeImageJpg, "jpg", new File(outputDir_+"TestImg_"+dim.width+"x"+dim.height+".jpg")); 
        }
    }
    
    private BufferedImage resizeImage(BufferedImage originalImage, int width_, int height_, int type) {
        
        BufferedImage resizedImage = new BufferedImage(width_, height_, type);
        Graphics2D g = resizedImage.createGraphics();
        // Drawing into the full width and height scales the source to fill the canvas exactly;
        // dispose releases the graphics context once drawing is finished.
        g.drawImage(originalImage, 0, 0, width_, height_, null);
        g.dispose();
        return resizedImage;
    }
}
