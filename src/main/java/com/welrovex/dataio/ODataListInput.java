/*
 * Converts newline-separated delimited text into XML by following a schema. The schema root gives
 * the output root plus optional Filetype and Delimiter attributes. Each element child of the root
 * is a record template, and each field under it maps its attributes and text to zero-based column
 * positions. Each template is applied to every non-blank row, so with two templates all rows are
 * written once per template, in template order.
 */
package com.welrovex.dataio;

import com.welrovex.system.StringUtil;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

import java.io.Writer;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class ODataListInput
	{
	static String DEFAULT_FILETYPE = "CSV";
	static char DEFAULT_DELIMITER = ',';

	public void writeCSVDataListToXML(Writer xmlwriter, String schemaxml, String datalist)
		{
		try
			{
			ODOM schemadom = new ODOM();
			schemadom.load(schemaxml);
			XMLCursor schemacursor = schemadom.newCursor();
			String data[] = StringUtil.tokenizeList(datalist,'\n');
			String rootelem = schemacursor.getElementNameString();
			String filetype = schemacursor.getAttributeStringValue("Filetype"); // only 1 root Filetype attribute allowed to convert file to xml
			if (filetype == null)
				filetype = DEFAULT_FILETYPE;
			// Any Filetype other than CSV, ignoring case, returns without writing anything.
			if (!filetype.equalsIgnoreCase("CSV"))
				return;
			String filedelimiter = schemacursor.getAttributeStringValue("Delimiter"); // only 1 root Delimiter attribute allowed to convert file to xml
			char delimiterchar = DEFAULT_DELIMITER;
			// Only the first character is kept here, but the split below uses the whole Delimiter
			// string when one is given.
			if (filedelimiter != null)
				delimiterchar = filedelimiter.charAt(0);
			xmlwriter.write("<"+rootelem+">\r\n");
			XMLCursor child = schemacursor.getChild(0);
			while(!child.isNull())
				{
				if (child.isElement())
					{
					String childelem = child.getElementNameString();

					for(int i=0;i<data.length;i++)
						{
						String row = data[i].trim();
						// Limit -1 keeps trailing empty columns, so a,b, yields three fields;
						// Pattern.quote makes a delimiter such as a pipe match literally, not as a
						// regex.
						String[] fields = row.split(Pattern.quote(filedelimiter != null ? filedelimiter : String.valueOf(delimiterchar)),-1);
						
						
						// A row that is blank after trimming produces no element.
						if (row.length() == 0)
							continue;

						xmlwriter.write("<"+childelem+">\r\n");
						XMLCursor field = child.getChild(0);
						while(!field.isNull())
							{
							if (field.isElement())
								{
								xmlwriter.write("<"+field.getElementNameString());
								int attrcount = field.getAttributeCount();
								for(int j=0;j<attrcount;j++)
									{
									XMLCursor attr = field.getAttributeByOrder(j);
									String attrname = attr.getAttributeNameString();
									String attrval = attr.getAttributeStringValue(); // this is data position
									int datapos = Integer.parseInt(attrval);
									// A position past the end of the row writes an empty
									// attribute; a non-numeric position throws to the outer catch
									// and ends the whole conversion.
									xmlwriter.write(" "+attrname+"=\""+StringEscapeUtils.escapeXml(datapos < fields.length ? fields[datapos] : "")+"\"");
									}
								xmlwriter.write(">");
								
								String elemval = field.getElementStringValue(); // this is the position of the data to store
								if (elemval != null)
									{
									elemval = elemval.trim();
									if (elemval.length() > 0)
										{
										// Unlike attributes, a bad or out-of-range position here
										// is caught per field, printed, and leaves the element
										// empty.
										try
											{
											int datapos = Integer.parseInt(elemval);
											xmlwriter.write(XMLWriter.convertStringToXMLText(fields[datapos]));
											}
										catch(Exception e1)
											{
											e1.printStackTrace();
											}
										}
									}
								
								xmlwriter.write("</"+field.getElementNameString()+">\r\n");
								}
							field.gotoNextSibling();
							}
						xmlwriter.write("</"+childelem+">\r\n");
						
						}
					}
				child.gotoNextSibling();
				}
			xmlwriter.write("</"+rootelem+">\r\n");
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}
		
	}
