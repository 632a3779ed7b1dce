/*
 * Command-line entry that builds the landing page. It parses a fixed XML file into an OBulletin
 * and uses OBulletinProcessor's HTML form to fill the landing template, writing home.html. Unlike
 * the ESL generator, program, news, events, missions and prayers all render.
 */
package com.jalladex.generator;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.FileReader;
import java.io.FileWriter;

public class OLandingPageGenerator {
	public static void main(String[] args) {
		try {
			System.out.println("Start generator");
			OLandingPageGenerator generator = new OLandingPageGenerator();
			generator.generatePage();
			System.out.println("Done generator");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void generatePage() throws Exception {
		String file = "d:\\localweb\\site\\xml\\LandingPage.xml";
		FileReader reader = new FileReader(file);
		
		ODOM dom = new ODOM();
		dom.load(reader);
		reader.close();
		
		XMLCursor root = dom.newCursor();
		OBulletin bulletin = new OBulletin();
		bulletin.readFromXML(root);

		OBulletinProcessor processor = new OBulletinProcessor(bulletin);
		processor.setTemplate("d:\\localweb\\site\\xml\\LandingPage_Template.html");
		String outfile = "d:\\localweb\\site\\home.html";
		// FileWriter encodes with the platform default charset, and close flushes its buffer, so
		// the page is complete only once close runs.
		FileWriter writer = new FileWriter(outfile);
		processor.generateHTML(writer);
		writer.close();
	}
}
