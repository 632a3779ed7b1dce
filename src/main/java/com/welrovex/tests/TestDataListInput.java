/*
 * Runs ODataListInput once on fixed local files. It reads an XML schema and a CSV data list as
 * whole strings, then lets writeCSVDataListToXML write the result as UTF-8 to an XML file. Any
 * failure is printed as a stack trace.
 */
package com.welrovex.tests;

import com.welrovex.dataio.ODataListInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TestDataListInput
{
    public static void main(String[] args)
    {
        try
        {
            String schemapath = "C:\\user\\localdocument\\infodb\\Servers_schema.xml";
            String datapath = "C:\\user\\localdocument\\infodb\\HomeServers.csv";
    		String outputfilepath = "C:\\user\\localdocument\\infodb\\HomeServers.xml";
    		byte[] encoded = Files.readAllBytes(Paths.get(schemapath));
    		// new String(byte[]) decodes with the platform default charset, while the output below
    		// is written as UTF-8.
    		String schemaxml = new String(encoded);
    		
    		encoded = Files.readAllBytes(Paths.get(datapath));
    		String datalist = new String(encoded);
    		
			// create output file and writer 
			File outfile = new File(outputfilepath);
			// Creates any missing parent folders so that opening the output stream does not fail
			// for lack of a directory.
			outfile.getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream fileStream = new FileOutputStream(outfile);
			OutputStreamWriter writer = new OutputStreamWriter(fileStream, "UTF-8");			

			// start test 
             ODataListInput datalistinput = new ODataListInput();
             
             datalistinput.writeCSVDataListToXML(writer, schemaxml, datalist);
             
 			// Closing flushes the writer's buffered characters into the file; without it the XML
 			// could be cut short.
 			writer.close();             
             
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
