package com.welrovex.dataio;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Reads form data XML alongside its schema and writes one flat JSON object whose keys come from
 * the schema.
 */
public class ODataFormOutput
	{
	public void writeJSONFromXML(Writer jsonwriter, String schemaxml, String formdataxml)
		{
		try
			{
			ODOM schemadom = new ODOM();
			schemadom.load(schemaxml);
			XMLCursor schemacursor = schemadom.newCursor();
			ODOM formdatadom = new ODOM();
			formdatadom.load(formdataxml);
			XMLCursor formdatacursor = formdatadom.newCursor();
			jsonwriter.write("{\r\n");
			writeJSONGroupFromXML(jsonwriter, schemacursor,formdatacursor,"");
			jsonwriter.write("}\r\n");
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}
	
	// write each key-value pair of datamap as a json member, keys prefixed with group_prefix
	void writeJSONGroupFromHashMap(Writer jsonwriter, HashMap datamap, String group_prefix) throws Exception
		{
		// HashMap order is unspecified. Every member but the last gets a comma, and an empty map
		// writes only a blank line.
		Iterator iter = datamap.keySet().iterator();
		while(iter.hasNext())
			{
			String key = (String)iter.next();
			String value = (String)datamap.get(key);
			// Only the value is escaped; keys are written as they stand.
			jsonwriter.write("\""+group_prefix+key+"\":\""+StringEscapeUtils.escapeEcmaScript(value)+"\""+(iter.hasNext() ? "," : "")+"\r\n");
			}
		jsonwriter.write("\r\n");
		}
	
	// extract a group of field values from xmlelem, and write the group as a json object
	void writeJSONGroupFromXML(Writer jsonwriter, XMLCursor schemacursor, XMLCursor formdatacursor, String group_prefix) throws Exception
		{
		HashMap datamap = getDataGroupFromXML(schemacursor, formdatacursor);
		writeJSONGroupFromHashMap(jsonwriter,datamap,group_prefix);
		}
	
	// extract a group of field values from xmlelem and return a HashMap of key-value pairs
	HashMap getDataGroupFromXML(XMLCursor schemacursor, XMLCursor formdatacursor) throws Exception
		{
		HashMap datamap = new HashMap();
		// Schema and data are walked in lockstep by position, so the data document must list its
		// elements in the schema's order.
		XMLCursor[] child = getChild(schemacursor, formdatacursor,0);
		while(!child[0].isNull())
			{
			// Only the schema node is checked; the data node at the same position is assumed to
			// match it.
			if (child[0].isElement())
				{
				XMLCursor[] field = getChild(child[0], child[1],0);
				while(!field[0].isNull())
					{
					
						int attrcount = field[0].getAttributeCount();
						for(int j=0;j<attrcount;j++)
							{
							XMLCursor attr = field[0].getAttributeByOrder(j);
							String attrname = attr.getAttributeNameString();
							String formdataval = field[1].getAttributeStringValue(attrname);
							String attrval = attr.getAttributeStringValue(); // this is the key-name of the data to store
							
							// A key that appears more than once keeps the last value read.
							datamap.put(attrval, formdataval); // write the attr with data from key-value association
							}
						
						// from the values in the form, not the schema
						String fieldval = field[0].getElementStringValue(); // this is the key-name of the data to store
						if (fieldval != null)
							{
							fieldval = fieldval.trim();
							// The value comes from the data element's text, while the key comes
							// from the schema element's text.
							String temp = field[1].getElementStringValue();
						
							if (fieldval.length() > 0)
								datamap.put(fieldval,temp);
							}
						
					gotoNextSibling(field[0], field[1]);
					}
				}
			gotoNextSibling(child[0], child[1]);
			}
		return datamap;
		}	
	
	/**
	 * Returns the schema child and the data child at the same index, in that order.
	 */
	static XMLCursor[] getChild(XMLCursor schemacursor, XMLCursor datacursor, int childid) throws Exception
		{
		XMLCursor[] cursors = new XMLCursor[2];
		cursors[0] = schemacursor.getChild(childid);
		cursors[1] = datacursor.getChild(childid);
		return cursors;
		}
	
	static void gotoNextSibling(XMLCursor schemacursor, XMLCursor datacursor) throws Exception
		{
		schemacursor.gotoNextSibling();
		datacursor.gotoNextSibling();
		}
	
	}
