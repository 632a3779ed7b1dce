/*
 * Serves a web call that gathers change records from several CSV sources into one XML document.
 * The request lists ChangeLogSchema elements, and each gives a Source URL and a first child
 * element that is serialized as the conversion schema for ODataListInput. Every source is fetched
 * and converted into one combined Changes document. That document is then reparsed so the records
 * under each Schema element are flattened into a single Changes list, which is returned in the
 * reply.
 */
package com.welrovex.dataio;

import com.welrovex.client.OTypeCoder;
import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;
import com.welrovex.webhost.OURLOpener;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;

public class OGetChangeLogsWebCallAgent implements IWebCallAgent
	{

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception
		{
		OGetChangeLogsWebCallRequest req = (OGetChangeLogsWebCallRequest)request;
		String schemaxml = req.m_ChangeLogSchemas;
		
		// load schemaxml into a list of OChangeLogSpec
		ArrayList<OChangeLogSpec>changelogschemas = new ArrayList<OChangeLogSpec>();

		ODOM schemadom = new ODOM();
		schemadom.load(schemaxml);
		XMLCursor schemacursor = schemadom.newCursor();
		XMLCursor child = schemacursor.getChild(0);
		while(!child.isNull())
			{
			if (child.isElement())
				{
				String elementname = child.getElementNameString();
				if (elementname.equals("ChangeLogSchema"))
					{
					// construct OChangeLogSpec and save schema in changelogschemas
					OChangeLogSpec schema = new OChangeLogSpec();
					schema.m_SourceURL = child.getAttributeStringValue("Source");
					XMLCursor node = child.getChild(0);
					while(!node.isNull())
						{
						if (node.isElement())
							{
							StringWriter swriter = new StringWriter();
							XMLWriter xmlwriter = new XMLWriter(swriter);
							xmlwriter.writeElementNode(node);
							schema.m_Schema=swriter.toString();
							// Only the first element child becomes the schema; a ChangeLogSchema
							// with none adds a spec whose m_Schema is unset.
							break;
							}
						node.gotoNextSibling();
						}
					changelogschemas.add(schema);
					}
				}
			child.gotoNextSibling();
			}
		
		ODataListInput datalistinput = new ODataListInput();
		Writer xmlwriter = new StringWriter();
		xmlwriter.write("<Changes>\r\n");
		for(int i=0;i<changelogschemas.size();i++)
			{
			// fetch the CSV data from each schema's source and
			// convert it to XML using that schema
			
			OChangeLogSpec schema = null;
			try
				{
				schema = changelogschemas.get(i);
				// A failure for one source is printed and that source skipped, while the remaining
				// sources are still processed.
				byte[] content = OURLOpener.openURL(this, new URL(schema.m_SourceURL));
				String datalist = OTypeCoder.toString(content);
				datalistinput.writeCSVDataListToXML(xmlwriter, schema.m_Schema, datalist);
				}
			catch (Exception e)
				{
				System.out.println("Error retrieving schema: "+schema.m_SourceURL);
				e.printStackTrace();
				}
			}
		xmlwriter.write("</Changes>\r\n");

		// consolidate all changes into one list
		StringWriter xmlwriter2 = new StringWriter();
		XMLWriter xwriter = new XMLWriter(xmlwriter2);
		xwriter.write("<Changes>\r\n");

		ODOM changesdom = new ODOM();
		// Reparsing the combined text lets the per-source root wrappers be dropped in the next
		// loop.
		changesdom.load(xmlwriter.toString());
		XMLCursor root = changesdom.newCursor();
		child = root.getChild(0);
		while(!child.isNull())
			{
			if (child.isElement())
				{
				String elementname = child.getElementNameString();
				// Only converted blocks whose root element is named Schema contribute records;
				// other roots are skipped.
				if (elementname.equals("Schema"))
					{
					XMLCursor node = child.getChild(0);
					while(!node.isNull())
						{
						if (node.isElement())
							xwriter.writeElementNode(node);
						node.gotoNextSibling();
						}
					}
				}
			child.gotoNextSibling();
			}
		
		xmlwriter2.write("</Changes>\r\n");
		
		OGetChangeLogsWebCallReply reply = new OGetChangeLogsWebCallReply();
		reply.m_ChangesXML = xmlwriter2.toString();
		System.out.println(reply.m_ChangesXML);
		return reply;
		}

	}
