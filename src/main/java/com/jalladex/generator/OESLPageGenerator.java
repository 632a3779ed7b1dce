/*
 * Command-line entry that rebuilds the ESL page. It parses a fixed XML file into an OBulletin,
 * then has OESLPageProcessor fill a fixed HTML template and write the result to a fixed output
 * path. Any exception is caught in main and printed as a stack trace.
 */
package com.jalladex.generator;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.FileReader;
import java.io.FileWriter;

public class OESLPageGenerator {
	public static void main(String[] args) {
		try {
			System.out.println("Start generator");
			OESLPageGenerator generator = new OESLPageGenerator();
			generator.generatePage();
			System.out.println("Done generator");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void generatePage() throws Exception {
		String file = "d:\\localweb\\site\\xml\\ESL.xml";
		FileReader reader = new FileReader(file);
		
		ODOM dom = new ODOM();
		dom.load(reader);
		// The reader can close right after load because readFromXML works on the in-memory DOM.
		reader.close();
		
		XMLCursor root = dom.newCursor();
		OBulletin bulletin = new OBulletin();
		bulletin.readFromXML(root);

		OESLPageProcessor processor = new OESLPageProcessor(bulletin);
		processor.setTemplate("d:\\localweb\\site\\xml\\ESL_Template.html");
		String outfile = "d:\\localweb\\site\\esl\\index.html";
		FileWriter writer = new FileWriter(outfile);
		processor.generateHTML(writer);
		writer.close();
	}
}
