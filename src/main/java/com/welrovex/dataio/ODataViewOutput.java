/*
 * Reads XML view data beside a schema and writes it as one JSON object, with one prefixed group
 * per selected record and a final gcount member counting them. It relies on getDataGroupFromXML
 * and writeJSONGroupFromHashMap from ODataFormOutput, and the filter built from filterspec decides
 * which records are kept.
 */
package com.welrovex.dataio;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.HashMap;

public class ODataViewOutput extends ODataFormOutput
	{
	public void writeJSONViewFromXML(Writer jsonwriter, String schemaxml, String viewdataxml, String filterspec)
		{
		try
			{
			ODOM schemadom = new ODOM();
			schemadom.load(schemaxml);
			XMLCursor schemacursor = schemadom.newCursor();
			ODOM viewdatadom = new ODOM();
			viewdatadom.load(viewdataxml);
			XMLCursor viewdatacursor = viewdatadom.newCursor();
		
			ODataFilter datafilter = ODataFilter.newFilter(filterspec);
			jsonwriter.write("{\r\n");
			writeJSONObjectViewFromXML(jsonwriter,schemacursor,viewdatacursor, datafilter);
			jsonwriter.write("}\r\n");
			}
		catch(Exception pe)
			{
			pe.printStackTrace();
			}
		}
	
	public void writeJSONObjectViewFromXML(Writer jsonwriter, XMLCursor schemacursor, XMLCursor viewdatacursor, ODataFilter datafilter) throws Exception
		{
		int groupid = 0;
		try
			{
			XMLCursor[] childcursor = getChild(schemacursor,viewdatacursor,0);
			// The loop follows the data cursor only; the schema cursor stays on the first schema
			// child, so every record is read with the same template.
			while(!childcursor[1].isNull())
				{
				if (childcursor[1].isElement())
					{
					HashMap datamap = getDataGroupFromXML(childcursor[0], childcursor[1]);
					
					if (datafilter.selects(datamap))
						{
						String groupprefix = "g"+groupid;
						writeJSONGroupFromHashMap(jsonwriter, datamap, groupprefix);
						// The comma after each group stays valid JSON because gcount is always
						// written last.
						jsonwriter.write(",\r\n");
						// Only selected records are counted, so prefixes stay consecutive: three
						// records with the second filtered out give g0, g1 and gcount 2.
						groupid++;
						}
					}
				childcursor[1].gotoNextSibling();
				}
			jsonwriter.write("\"gcount\":"+groupid+"\r\n");
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}	
	
	}
