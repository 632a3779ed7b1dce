/*
 * Builds the text of a PowerShell script that sends one mail-merged HTML message per matching
 * recipient. writeMailMergeScript reads SMTP settings, sender, delivery option and Bcc from a
 * config XML, and reads the Subject and To recipients from a header XML. It then checks the
 * required values and writes them as single-quoted script variables. Next it writes a $To, a $Body
 * with %FieldN% placeholders filled in, a Send-MailMessage call and a ten-second pause for each
 * recipient whose Version equals mail_version. main calls it once per body version (0 to 3) on the
 * same writer, so the printed output joins four scripts. The header in main has no To elements, so
 * that output holds only the variable assignments.
 */
package com.welrovex.dataio;

import com.welrovex.system.OException;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class OMailOutput
{
	/**
	 * Error code shared by every validation failure; the message gets ":" plus the name of the
	 * missing item appended.
	 */
	public final static int EXCEPTION_INVALID_MAIL_PARAMETER 		= 1001;
	public final static String SZ_EXCEPTION_INVALID_MAIL_PARAMETER = "Invalid Mail Parameter Exception";

	public static void main(String[] args)
	{
		OMailOutput mo = new OMailOutput();
		
		StringWriter writer = new StringWriter();
		String configxml = 		"<Config>"
				+ "<SmtpServer>smtp.office365.com</SmtpServer>"
				+ "<SmtpUser>organizer@retreat.example</SmtpUser>"
				+ "<SmtpPassword>SMTP_PASSWORD_PLACEHOLDER</SmtpPassword>"
				+ "<From Email='organizer@retreat.example' Name='Alex Morgan'/>"
				+ "<DeliveryNotificationOption>OnFailure</DeliveryNotificationOption>"
				+ "<Bcc>organizer@retreat.example</Bcc>"
				+ "</Config>";
		
		String headerxml = "<Header>"
				+ "<Subject>Retreat Online Registration</Subject>"
				+ "</Header>";
		
		String mailbodyxml_unknown = "<body><p>Dear %Field0%,</p>" + 
				"<p>" + 
				"Today is the deadline for the early registration of the Community summer retreat. If you have handed in your handwritten registration, thank you - you are all set!" + 
				"  If you have not registered but plan to attend, now is the time to act using one of the following links." + 
				" But if you have registered online, note that your registration might not have been saved in the system." + 
				" Please visit the online registration form again and make sure you hit Save. " + 
				"</p>" + 
				"<p><a href='http://retreat.example/retreat2017famregengopt.html?pid=%Field1%#%Field1%'>Family (English)</a>&nbsp;" + 
				"<a href='http://retreat.example/retreat2017famregchiopt.html?pid=%Field1%#%Field1%'>Family (Chinese)</a></p>" + 
				"<p><a href='http://retreat.example/retreat2017indregengopt.html?pid=%Field1%#%Field1%'>Individual (English)</a>&nbsp;" + 
				"<a href='http://retreat.example/retreat2017indregchiopt.html?pid=%Field1%#%Field1%'>Individual (Chinese)</a></p>" + 
				"<p>The online registration is best accessed via a desktop browser with a reliable network connection." + 
				" You can save the form and visit the link again to complete the information later.</p>" + 
				"<p>The links above are for your use. To invite others, please ask them to visit the retreat web site at " + 
				"<a href='http://retreat-cn.example/registration.html'>http://retreat-cn.example/registration.html (Chinese)</a> or " + 
				"<a href='http://retreat.example/registration.html'>http://retreat.example/registration.html (English)</a></p>" + 
				"<p>Thank you!</p>" + 
				"<p></p>" + 
				"<p>Blessings,</p>" + 
				"<p>Alex Morgan, on behalf of the Community Retreat Planning Committee 2017</p>" + 
				"</body>";

		String mailbodyxml_yes = "<body><p>Dear %Field0%,</p>" + 
				"<p>Thank you for submitting the retreat registration online. As today is the deadline for the early" + 
				" registration, I'd like to kindly request that you take a moment to visit the registration link again to make sure your information is correctly entered." + 
				"</p>" + 
				"<p><a href='http://retreat.example/retreat2017famregengopt.html?pid=%Field1%#%Field1%'>Family (English)</a>&nbsp;" + 
				"<a href='http://retreat.example/retreat2017famregchiopt.html?pid=%Field1%#%Field1%'>Family (Chinese)</a></p>" + 
				"<p><a href='http://retreat.example/retreat2017indregengopt.html?pid=%Field1%#%Field1%'>Individual (English)</a>&nbsp;" + 
				"<a href='http://retreat.example/retreat2017indregchiopt.html?pid=%Field1%#%Field1%'>Individual (Chinese)</a></p>" + 
				"<p>The links above are for your use. To invite others, please ask them to visit the retreat web site at " + 
				"<a href='http://retreat-cn.example/registration.html'>http://retreat-cn.example/registration.html (Chinese)</a> or " + 
				"<a href='http://retreat.example/registration.html'>http://retreat.example/registration.html (English)</a></p>" + 
				"<p>Thank you!</p>" + 
				"<p></p>" + 
				"<p>Blessings,</p>" + 
				"<p>Alex Morgan, on behalf of the Community Retreat Planning Committee 2017</p>" + "</body>"; 
		
		String mailbodyxml_no  = "<body><p>Dear %Field0%,</p>" + 
				"<p>" + 
				"Thank you for getting back to me and letting me know!" + 
				"</p>" + 
				"<p></p>" + 
				"<p>Blessings,</p>" + 
				"<p>Alex</p>" + 
				"</body>";
		
		String mailbodyxml_inquiry = "<body><p>Dear %Field0%,</p>" + 
				"<p>" + 
				"Thank you for requesting the online registration.  Please note that if you have handed in your handwritten registration," + 
				" you are all set and there is no need to fill out the online registration." + 
				"  But if you have not registered yet, please visit one of the online registration links below.  Remember to hit Save Data when you are done. " + 
				"</p>" + 
				"<p><a href='http://retreat.example/retreat2017famregengopt.html?pid=%Field1%#%Field1%'>Family (English)</a>&nbsp;" + 
				"<a href='http://retreat.example/retreat2017famregchiopt.html?pid=%Field1%#%Field1%'>Family (Chinese)</a></p>" + 
				"<p><a href='http://retreat.example/retreat2017indregengopt.html?pid=%Field1%#%Field1%'>Individual (English)</a>&nbsp;" + 
				"<a href='http://retreat.example/retreat2017indregchiopt.html?pid=%Field1%#%Field1%'>Individual (Chinese)</a></p>" + 
				"<p>The online registration is best accessed via a desktop browser with a reliable network connection." + 
				" You can save the form and visit the link again to complete the information later.</p>" + 
				"<p>The links above are for your personal use. To invite others, please ask them to visit the retreat web site at " + 
				"<a href='http://retreat-cn.example/registration.html'>http://retreat-cn.example/registration.html (Chinese)</a> or " + 
				"<a href='http://retreat.example/registration.html'>http://retreat.example/registration.html (English)</a></p>" + 
				"<p>Thank you!</p>" + 
				"<p></p>" + 
				"<p>Blessings,</p>" + 
				"<p>Alex Morgan, on behalf of the Community Retreat Planning Committee 2017</p>" + 
				"</body>"; 
		
		// The array index is the version number passed to writeMailMergeScript, so a recipient
		// with Version="1" gets mailbodyxml_yes.
		String[] mailbodyxml_versions = new String[4];
		mailbodyxml_versions[0] = mailbodyxml_unknown;
		mailbodyxml_versions[1] = mailbodyxml_yes;
		mailbodyxml_versions[2] = mailbodyxml_no;
		mailbodyxml_versions[3] = mailbodyxml_inquiry;
		
		for(int i = 0; i < mailbodyxml_versions.length; ++i)
		{
			// Each call appends to the same writer and repeats the SMTP, Subject and From
			// assignments before its own recipients.
			mo.writeMailMergeScript(writer, configxml, headerxml, mailbodyxml_versions[i], i);
		}
		String output = writer.toString();
		System.out.println(output);
	}
	
	// escapes a value for a single-quoted PowerShell string
	private static String escapeSingleQuoted(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}
	
	// escapes a value for a double-quoted PowerShell string
	private static String escapeDoubleQuoted(String s)
	{
		// Backticks are doubled first so the backticks added for "$" and the double quote are not
		// doubled again; for example a$b becomes a`$b, which PowerShell does not expand as a
		// variable.
		return s == null ? null : s.replace("`", "``").replace("$", "`$").replace("\"", "`\"");
	}
	
	/**
	 * Writes to the caller's writer and does not close or flush it. Any exception is caught and
	 * printed, so the caller gets no signal of failure, and lines written before the failure stay
	 * in the writer.
	 */
	public void writeMailMergeScript(							
			Writer writer, 
			String configxml, 
			String headerxml,
			String mailbodyxml, 
			int mail_version)
	{
		String prop_SmtpServer = null, prop_SmtpUser = null, prop_SmtpPassword = null;
		String prop_FromEmail = null, prop_FromName = null;
		// Used when the config has no DeliveryNotificationOption element.
		String prop_DeliveryNotificationOption = "OnFailure";
		String prop_Bcc = null;
		
		ArrayList<OMailRecipient> recipients = new ArrayList<OMailRecipient>();
		String prop_Subject = null;
		
		try
		{			
			// load the configuration
			ODOM configdom = new ODOM();
			configdom.load(configxml);
		
			XMLCursor configcursor = configdom.newCursor();
			// Walks from the cursor's first child across its siblings. Non-element nodes and
			// unknown names are skipped, and a repeated element overwrites the earlier value.
			XMLCursor configprop = configcursor.getChild(0);
			while(!configprop.isNull())
			{
				if(configprop.isElement())
				{
					String elem = configprop.getElementNameString();
					if(elem.equals("SmtpServer"))
					{	
						prop_SmtpServer = configprop.getElementStringValue();
					}
					else if(elem.equals("SmtpUser"))
					{	
						prop_SmtpUser = configprop.getElementStringValue();
					}
					else if(elem.equals("SmtpPassword"))
					{							
						prop_SmtpPassword = configprop.getElementStringValue();
					}
					else if(elem.equals("From"))
					{
						// A missing Name leaves prop_FromName null, so $From is later written as
						// the bare address.
						prop_FromEmail = configprop.getAttributeStringValue("Email");
						prop_FromName = configprop.getAttributeStringValue("Name");
					}
					else if(elem.equals("DeliveryNotificationOption"))
					{										
						prop_DeliveryNotificationOption = configprop.getElementStringValue();
					}
					else if(elem.equals("Bcc"))
					{
						prop_Bcc = configprop.getElementStringValue();
					}
				}
				// Runs for every node, including non-elements; skipping it would keep the loop on
				// the same node forever.
				configprop.gotoNextSibling();
			}
			
			// load and iterate the recipients from the header
			ODOM headerdom = new ODOM();
			headerdom.load(headerxml);
			
			XMLCursor headercursor = headerdom.newCursor();
			XMLCursor headerprop = headercursor.getChild(0);
			while(!headerprop.isNull())
			{
				if(headerprop.isElement())
				{
					String elem = headerprop.getElementNameString();
					
					if(elem.equals("Subject"))
					{		
						prop_Subject = headerprop.getElementStringValue();
					}
					else if(elem.equals("To"))
					{
						// Each To element becomes a recipient in document order, and that order is
						// the order of the Send-MailMessage calls.
						OMailRecipient recipient = new OMailRecipient();
						recipients.add(recipient);
						recipient.m_Email = headerprop.getAttributeStringValue("Email");
						recipient.m_Name = headerprop.getAttributeStringValue("Name");
						recipient.m_Field0 = headerprop.getAttributeStringValue("Field0");
						recipient.m_Field1 = headerprop.getAttributeStringValue("Field1");
						recipient.m_Field2 = headerprop.getAttributeStringValue("Field2");
						recipient.m_Field3 = headerprop.getAttributeStringValue("Field3");
						
						// Without a Version attribute m_Version keeps the int default 0, so the
						// recipient matches body version 0. A non-numeric value makes parseInt
						// throw, which ends the whole call through the outer catch.
						String recipient_version = headerprop.getAttributeStringValue("Version");  
						if (recipient_version != null)
						{
							recipient.m_Version = Integer.parseInt(recipient_version);  
						}
					}
				}
				headerprop.gotoNextSibling();
			}

			// The checks run only after both XML documents are read, and each one sits right
			// before its own write. A missing Subject therefore throws after the SmtpServer,
			// SmtpUser, SmtpPassword and DeliveryNotificationOption lines are already written.
			if(prop_SmtpServer == null) throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, 
					SZ_EXCEPTION_INVALID_MAIL_PARAMETER + ":SmtpServer");
			// Every generated line ends with CRLF.
			writer.write("$SmtpServer=" + "'" + escapeSingleQuoted(prop_SmtpServer) + "'\r\n");
			
			if(prop_SmtpUser == null) throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, 
					SZ_EXCEPTION_INVALID_MAIL_PARAMETER + ":SMTPUser");
			writer.write("$SmtpUser=" + "'" + escapeSingleQuoted(prop_SmtpUser) + "'\r\n");
			
			if(prop_SmtpPassword == null) throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, 
					SZ_EXCEPTION_INVALID_MAIL_PARAMETER + ":SMTPPassword");
			writer.write("$SmtpPassword=" + "'" + escapeSingleQuoted(prop_SmtpPassword) + "'\r\n");
			
			if(prop_DeliveryNotificationOption == null) throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, 
					SZ_EXCEPTION_INVALID_MAIL_PARAMETER + ":DeliveryNotificationOption");
			writer.write("$DeliveryNotificationOption=" + "'" + escapeSingleQuoted(prop_DeliveryNotificationOption) + "'\r\n");

			// Bcc is optional; the -Bcc switch on each Send-MailMessage is added only under the
			// same null check.
			if(prop_Bcc != null)
			{
				writer.write("$Bcc=" + "'" + escapeSingleQuoted(prop_Bcc) + "'\r\n");
			}
			
			if(prop_Subject == null) throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, 
					SZ_EXCEPTION_INVALID_MAIL_PARAMETER + ":Subject");
			writer.write("$Subject=" + "'" + escapeSingleQuoted(prop_Subject) + "'\r\n");
			
			// From.Email is required, while Name is optional.
			if(prop_FromEmail == null) throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, 
					SZ_EXCEPTION_INVALID_MAIL_PARAMETER + ":From.Email");
			
			if(prop_FromName == null)
			{
				writer.write("$From=" + "'" + escapeSingleQuoted(prop_FromEmail) + "'\r\n");
			}
			else
			{
				// With Name N and Email E the line is $From='N<E>'.
				writer.write("$From=" + "'" + escapeSingleQuoted(prop_FromName) + "<" + escapeSingleQuoted(prop_FromEmail) + ">'\r\n");
			}
			// Builds the credential inside the script from $SmtpUser and the plain-text
			// $SmtpPassword.
			writer.write("$Credential=New-Object System.Management.Automation.PSCredential -ArgumentList $SmtpUser, $($SmtpPassword | ConvertTo-SecureString -AsPlainText -Force)\r\n");
	

		    // Placeholder presence is found once per call, so bodies without a placeholder skip
		    // that replace for every recipient.
		    boolean hasfield0 = (mailbodyxml.indexOf("%Field0%") != -1);
		    boolean hasfield1 = (mailbodyxml.indexOf("%Field1%") != -1);
		    boolean hasfield2 = (mailbodyxml.indexOf("%Field2%") != -1);
		    boolean hasfield3 = (mailbodyxml.indexOf("%Field3%") != -1);

		    for(int i = 0; i < recipients.size(); ++i)
			{
				OMailRecipient recipient = recipients.get(i);

				// Only recipients whose Version equals mail_version are written in this call; the
				// rest wait for the call with their version.
				if (recipient.m_Version != mail_version)
				{
				   continue;
				}
		    	// iterate and write each recipient as send-mailmessage, with the body and bcc commands
				String recipient_email = recipient.m_Email;
				String recipient_name = recipient.m_Name;
				
				// Progress goes to standard output, not to the writer, so it does not appear in
				// the script.
				System.out.println(" recipient "+ i + " : " + recipient_email + " " + recipient_name);

				
				// A recipient without Email throws mid-loop, after the commands for earlier
				// matching recipients are already written.
				if(recipient_email == null) throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, SZ_EXCEPTION_INVALID_MAIL_PARAMETER + ":RecipientEmail");
				if(recipient_name == null)
				{
					writer.write("$To=" + "'" + escapeSingleQuoted(recipient_email) + "'\r\n");
				}
				else
				{
					writer.write("$To=" + "'" + escapeSingleQuoted(recipient_name) + "<" + escapeSingleQuoted(recipient_email) + ">'\r\n");
				}

				// Starts again from the unfilled body for each recipient. String.replace replaces
				// every occurrence, so Field1="17" fills all eight %Field1% spots in the links. A
				// null field leaves its placeholder text as it is.
				String mailbody = mailbodyxml;
			    if (hasfield0 && recipient.m_Field0!= null)
			    {
			    	mailbody = mailbody.replace("%Field0%", recipient.m_Field0);
			    }

			    if (hasfield1 && recipient.m_Field1!= null)
			    {
			    	mailbody = mailbody.replace("%Field1%", recipient.m_Field1);
			    }
			    
			    if (hasfield2 && recipient.m_Field2!= null)
			    {
			    	mailbody = mailbody.replace("%Field2%", recipient.m_Field2);
			    }
			    
			    if (hasfield3 && recipient.m_Field3!= null)
			    {
			    	mailbody = mailbody.replace("%Field3%", recipient.m_Field3);
			    }
			    
			    // The body is written as a double-quoted string escaped by escapeDoubleQuoted, so
			    // "$" and backticks in the HTML reach Send-MailMessage unchanged.
			    writer.write("$Body=\"" + escapeDoubleQuoted(mailbody) + "\"\r\n");
				// Refers to the variables assigned above; -BodyAsHtml makes the merged XML body be
				// sent as HTML.
				writer.write("Send-MailMessage " + 
						(prop_Bcc == null ? "" : "-Bcc $Bcc") + 
						" -DeliveryNotificationOption $DeliveryNotificationOption -To $To -From $From -Subject $Subject -Body $Body -BodyAsHtml" + 
						" -SmtpServer $SmtpServer -UseSsl -Credential $Credential\r\n");
				// The generated script pauses ten seconds after each message, so n recipients take
				// at least 10·n seconds.
				writer.write("Start-Sleep -s 10\r\n\r\n");
			}
		}
		catch(Exception e)
		{
			// Swallows parse, validation, parse-number and write errors alike; the script text
			// written so far is left in the writer.
			e.printStackTrace();	// log it
		}
	}
}
