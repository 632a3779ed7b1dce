/*
 * Builds one printable key-deposit HTML form per Registration element of an XML file, numbering
 * the output files from zero in document order. Each form reads the registration's Fee, Paid and
 * ID children, then adds a table row for each Participant child with name and room ID. The cells
 * for key requests and the deposit total are left blank to be filled in by hand. main runs the
 * whole batch.
 */
package com.welrovex.dataio;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

public class OFormGenerator
	{
	public static void main(String[] args)
		{
		OFormGenerator formgen = new OFormGenerator();
		formgen.generateForms();
		}
	
	public void generateForms()
		{
		try
			{
			// Incremented only for Registration elements, so file numbers have no gaps.
			int formid=0;
			ODOM odom = new ODOM();
			FileReader regsreader = new FileReader(new File("C:\\examplegroup\\testdata\\Retreat2017Checkin.xml"));
			
			odom.load(regsreader);
			XMLCursor allregs = odom.newCursor();
			XMLCursor reg = allregs.getChild(0);
			while(!reg.isNull())
				{
				if (reg.isElement())
					{
					String regtag = reg.getElementNameString();
					if (regtag.equals("Registration"))
						{
						generateForm(reg,formid);
						formid++;
						}
					}
				reg.gotoNextSibling();
				}
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		
		
		}
	
	public void generateForm(XMLCursor record, int formid)
		{
		String regid="";
		String amount="";
		boolean has_paid = false;
		// The form number goes into the file name; FileWriter replaces any existing file of that
		// name.
		File file = new File("c:\\examplegroup\\keydeposit\\depositform"+formid+".html");
		try
			{
			
			
			FileWriter f = new FileWriter(file);
			
			f.write("<html><body style=\"font-size:18pt\">\r\n");
			
			// First pass over the registration's children collects header values; a later Fee,
			// Paid or ID element replaces an earlier one.
			XMLCursor field = record.getChild(0);
			while(!field.isNull())
				{
				if (field.isElement())
					{
					String fieldtag = field.getElementNameString();
					if (fieldtag.equals("Fee"))
						{
						amount = field.getElementStringValue();
						}
					else if (fieldtag.equals("Paid"))
						{
						String boolval = field.getElementStringValue();
						// Paid text other than True, in any case, leaves the box unchecked.
						if (boolval.equalsIgnoreCase("True"))
							has_paid = true;
						}
					else if (fieldtag.equals("ID"))
						regid = field.getElementStringValue();
					}
				field.gotoNextSibling();
				}
			
		
		
			f.write("<p>");
			f.write("Registration ID: " + regid);
			f.write("</p>");
		
			f.write("<p>");
			f.write("Registration Fee: $"+amount);
			f.write("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			if (has_paid)
				f.write("[X]");
			else
				f.write("[ ]");
			f.write(" Paid");
		
			f.write("</p>");
		
			f.write("<p>");
			f.write("Write a key-deposit check with the amount of $25 x number of requested keys.");
			f.write("</p>");
		
			f.write("<table border=1 cellpadding=\"5px\" style=\"font-size:18pt\">\r\n");
			f.write("<tr><td>Name</td><td>Room ID</td><td>Request Key ($25 each)</td></tr>");
		
	
			// A second pass over the same children writes participant rows, so participants may
			// appear anywhere among the registration fields.
			XMLCursor participant = record.getChild(0);
			while(!participant.isNull())
				{
				if (participant.isElement())
					{
					String participanttag = participant.getElementNameString();
					
					if (participanttag.equals("Participant"))
						{
						writeParticipant(f,participant);
						}
					}
				participant.gotoNextSibling();
				}
		
		
			f.write("<tr><td></td><td>Deposit Total:</td><td>&nbsp;</td></tr>");
	
			f.write("</table>\r\n");
	
			f.write("<p>I understand that $25 will be deducted from the deposit for every lost key.</p>");
		
			f.write("<br/>Signature:");
			f.write("<p>________________________________ 7/29/2017 &nbsp;&nbsp; <br/><br/>");
	
			f.write("<hr style=\"border-top: dotted 1px;\" >");
			f.write("For Official Use:<br/<br/>");
			f.write("Deposit Accepted By:______________________ </p>");
		
			f.write("</body></html>\r\n");
			f.close();
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}
	
	public void writeParticipant(Writer f, XMLCursor participant) throws Exception
		{
		// Defaults are empty so that a missing element leaves its cell blank.
		String firstname="";
		String lastname="";
		String chinesename="";
		String roomid="";
		
		XMLCursor field = participant.getChild(0);
		while(!field.isNull())
			{
			if (field.isElement())
				{
				String fieldtag = field.getElementNameString();
				
				if (fieldtag.equals("FirstName"))
					{
					firstname = field.getElementStringValue();
					}
				else if (fieldtag.equals("LastName"))
					{
					lastname = field.getElementStringValue();
					}
				else if (fieldtag.equals("RoomID"))
					{
					roomid = field.getElementStringValue();
					}
				}
			field.gotoNextSibling();
			}
		
		// The name cell shows last name, a comma, then first name; values are written exactly as
		// read.
		f.write("<tr><td>"+lastname+", "+firstname+"</td><td>"+roomid+"</td><td>&nbsp;</td>");
		
		}

	}
