/*
 * Converts a JSON form object into XML whose shape comes from a schema document. The schema root
 * becomes the output root, each element child of it becomes a group element, and each field under
 * a group is written with attributes and text drawn from the JSON map. In the schema, attribute
 * values and trimmed element text are not data but keys into the JSON map. convertJSONFormToXML
 * parses the text and adds objid, writeJSONObjectFormToXML loads the schema and writes the root,
 * and writeJSONGroupToXML does the per-group work, which ODataViewInput reuses with group
 * prefixes.
 */
package com.welrovex.dataio;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.Writer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ODataFormInput
	{
	public void convertJSONFormToXML(Writer xmlwriter, String schemaxml, String jsonform, String objid)
		{
		JSONParser parser = new JSONParser();
		try
			{
			JSONObject jsonobj = (JSONObject)parser.parse(jsonform);
			// Stored before writing so that every group gets an id element as its first child;
			// this replaces any objid key already present in the form.
			jsonobj.put("objid", objid);
			writeJSONObjectFormToXML(xmlwriter,schemaxml,jsonobj);
			}
		catch (Exception pe)
			{
			// Parse and write failures are only printed, so the writer may already hold partial
			// output.
			pe.printStackTrace();
			}
		}
	
	public void writeJSONObjectFormToXML(Writer xmlwriter, String schemaxml, JSONObject datamap)
		{
		try
			{
			ODOM schemadom = new ODOM();
			schemadom.load(schemaxml);
			XMLCursor schemacursor = schemadom.newCursor();
			String rootelem = schemacursor.getElementNameString();
			xmlwriter.write("<"+rootelem+">\r\n");
			writeJSONGroupToXML(xmlwriter, schemacursor, datamap, "");
			xmlwriter.write("</"+rootelem+">\r\n");
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}
	
	// extract a group of field values from datamap, and write the group as an xml element
	void writeJSONGroupToXML(Writer xmlwriter, XMLCursor schemacursor, JSONObject datamap, String groupprefix) throws Exception
		{
		XMLCursor child = schemacursor.getChild(0);
		while(!child.isNull())
			{
			if (child.isElement())
				{
				String childelem = child.getElementNameString();
				xmlwriter.write("<"+childelem+">\r\n");
				// Only true when objid was added by convertJSONFormToXML or put in by the caller.
				if (datamap.containsKey("objid"))
					xmlwriter.write("<id>"+datamap.get("objid")+"</id>\r\n");
				XMLCursor field = child.getChild(0);
				while(!field.isNull())
					{
					if (field.isElement())
						{
						xmlwriter.write("<"+field.getElementNameString());
						int attrcount = field.getAttributeCount();
						for(int j=0;j<attrcount;j++)
							{
							// The attribute value is a JSON key, read with groupprefix in front:
							// prefix g0 and value name read key g0name. A missing key makes
							// escapeXml return null, so the attribute text becomes null.
							XMLCursor attr = field.getAttributeByOrder(j);
							String attrname = attr.getAttributeNameString();
							String attrval = attr.getAttributeStringValue(); // this is the key-name of the data to store
							// write the attr with data from key-value association
							xmlwriter.write(" "+attrname+"=\""+StringEscapeUtils.escapeXml((String)datamap.get(groupprefix + attrval))+"\""); 
							}
						xmlwriter.write(">");
						// A field with more than one child node is written as a list of
						// sub-elements, each filled the same way as a field; otherwise the field's
						// own text is the key.
						if (field.getChildCount() > 1) // multi-select is encoded as child elements
							{
							XMLCursor subfield = field.getChild(0);
							while(!subfield.isNull())
								{
								if (subfield.isElement())
									{
									xmlwriter.write("<"+subfield.getElementNameString());
									attrcount = subfield.getAttributeCount();
									for(int j=0;j<attrcount;j++)
										{
										XMLCursor attr = subfield.getAttributeByOrder(j);
										String attrname = attr.getAttributeNameString();
										String attrval = attr.getAttributeStringValue(); // this is the key-name of the data to store
										xmlwriter.write(" "+attrname+"=\""+StringEscapeUtils.escapeXml((String)datamap.get(groupprefix + attrval))+"\""); // write the attr with data from key-value association
										}
									xmlwriter.write(">");
									String subfieldval = subfield.getElementStringValue(); // this is the key-name of the data to store
									if (subfieldval != null)
										{
										subfieldval = subfieldval.trim();
										// Sub-element text keys are looked up without the group
										// prefix, and a missing key leaves the element empty.
										if (subfieldval.length() > 0 && datamap.get(subfieldval) != null)
											xmlwriter.write(StringEscapeUtils.escapeXml((String)datamap.get(subfieldval)));
										}
									xmlwriter.write("</"+subfield.getElementNameString()+">\r\n");
									}
								subfield.gotoNextSibling();
								}
							}
						else
							{
							String fieldval = field.getElementStringValue(); // this is the key-name of the data to store
							if (fieldval != null)
								{
								fieldval = fieldval.trim();
								if (fieldval.length() > 0)
									{
									try
										{
										// A missing key or the literal string undefined leaves the
										// element empty; a non-string value fails the cast, which
										// prints the key name and rethrows to the caller.
										if (datamap.get(fieldval) != null && !datamap.get(fieldval).equals("undefined"))
											xmlwriter.write(StringEscapeUtils.escapeXml((String)datamap.get(fieldval)));
										}
									catch(Exception e)
										{
										System.out.println(fieldval); // useful to debug json-xml field mismatch
										throw e;
										}
									}
								}
							}
						xmlwriter.write("</"+field.getElementNameString()+">\r\n");
						}
					field.gotoNextSibling();
					}
				xmlwriter.write("</"+childelem+">\r\n");
				}
			child.gotoNextSibling();
			}
		}	
	}
