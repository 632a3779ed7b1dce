/*
 * Converts JSON view data holding several groups of form fields into XML, using the group writer
 * inherited from ODataFormInput. The JSON gives the group count under gcount, and each group's
 * attribute keys carry a prefix g0, g1 and so on, as written by ODataViewOutput.
 */
package com.welrovex.dataio;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.Writer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ODataViewInput extends ODataFormInput
	{
	/**
	 * Take JSON view data and write it as XML data
	 */
	public void writeJSONViewToXML(Writer xmlwriter, String schemaxml, String jsonview)
		{
		JSONParser parser = new JSONParser();
		try
			{
			JSONObject jsonobj = (JSONObject)parser.parse(jsonview);
			writeJSONObjectViewToXML(xmlwriter,schemaxml,jsonobj);
			}
		catch (Exception pe)
			{
			pe.printStackTrace();
			}
		}
	
	public void writeJSONObjectViewToXML(Writer xmlwriter, String schemaxml, JSONObject datamap) throws Exception
		{
		try
			{
			ODOM schemadom = new ODOM();
			schemadom.load(schemaxml);
			XMLCursor schemacursor = schemadom.newCursor();
			String rootelem = schemacursor.getElementNameString();
			xmlwriter.write("<"+rootelem+">\r\n");
			
			// String.valueOf lets gcount parse whether it arrived as a number or a string; a
			// missing key becomes the text null, which fails to parse and is caught below.
			int groupcount = Integer.parseInt(String.valueOf(datamap.get("gcount")));
			for(int groupid=0;groupid<groupcount;groupid++)
				{
				// The same first schema child is used for every group, so all groups share one
				// template and differ only by prefix.
				XMLCursor groupschemacursor = schemacursor.getChild(0);
				String groupprefix = "g"+groupid;
				writeJSONGroupToXML(xmlwriter, groupschemacursor, datamap, groupprefix);
				}
			
			xmlwriter.write("</"+rootelem+">\r\n");
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}
	
	}
