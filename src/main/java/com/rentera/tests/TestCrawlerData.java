/*
 * Loads one fixed HTML file into an ODOM tree, prints the name of each element among the first
 * level of children, then prints a success line; main runs this once and prints the stack trace of
 * any exception.
 */
package com.rentera.tests;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.FileReader;

public class TestCrawlerData {

    public static void main(String[] args) {
        try {
            TestCrawlerData tester = new TestCrawlerData();
            tester.validateDom();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  

    public void validateDom() throws Exception {
        
        String filepath = "C:\\jdoe\\twowaybible\\thirdparty\\esv\\greek-reverse-interlinear\\MAL_4.html";
        
        ODOM odom = new ODOM();
        odom.load(new FileReader(new File(filepath)));
        
        // print the name of each element among the top-level children
        XMLCursor cursor = odom.newCursor();
        
        XMLCursor child = cursor.getChild(0);
        // The walk ends when the cursor turns null, and nodes that are not elements are passed
        // over unprinted.
        while(!child.isNull()) {
            if(child.isElement()) {
                String elem = child.getElementNameString();
                System.out.println(elem);
            }
            // Moves the same cursor in place, since child is never reassigned; without this the
            // loop would not end.
            child.gotoNextSibling();
        }
        
        System.out.println("DOM loaded successfully");
    }
    
    
}
