/*
 * Turns three XML fragments into a PowerShell script that sends one personalized HTML message per
 * matching recipient with Send-MailMessage: an SMTP config, a mail header listing recipients, and
 * a body template. writeMailMergeScript reads the config and header into local values. It then
 * writes variable assignments for the shared settings. For each recipient whose version equals the
 * requested one, it substitutes that recipient's %FieldN% values into the body and writes $To,
 * $Body, a send command and a pause. The two quoting helpers escape every value placed inside a
 * PowerShell string literal. main drives the flow by writing four body versions into one writer
 * and printing the result.
 */
package com.welrovex.dataio;

import com.welrovex.system.OException;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class OCBFMailOutput {

    /**
     * Error code given to OException whenever a required setting or recipient address is absent;
     * the message is the text below plus a colon and the missing item, e.g. "Invalid Mail
     * Parameter Exception:SmtpPort".
     */
    public static final int EXCEPTION_INVALID_MAIL_PARAMETER = 1001;
    public static final String SZ_EXCEPTION_INVALID_MAIL_PARAMETER = "Invalid Mail Parameter Exception";
    
    /**
     * Builds sample config, header and body strings, appends the script for every body version to
     * one StringWriter, and prints the combined text.
     */
    public static void main(String[] args) {
        OCBFMailOutput mo = new OCBFMailOutput();
        
        StringWriter writer = new StringWriter();
        
        // writeMailMergeScript reads config children by element name; From supplies its values
        // through the Email and Name attributes rather than element text.
        String configxml="<Config>" +
                "<SmtpServer>smtp.office365.com</SmtpServer>" + 
                "<SmtpPort>587</SmtpPort>" + 
                "<SmtpUser>registration@conference.example</SmtpUser>" + 
                "<SmtpPassword>YOUR_SMTP_PASSWORD</SmtpPassword>" + 
                "<From Email='registration@conference.example' Name='Example Conference'/>" +
                "<DeliveryNotificationOption>OnFailure</DeliveryNotificationOption>" +
                "<Bcc>staff@conference.example</Bcc>" +
                "</Config>";
        
        
        // One To element per recipient; Field0 and Field1 fill %Field0% and %Field1% in the body.
        // No Version attribute is given, so each recipient keeps OMailRecipient's initial version
        // value.
        String headerxml= "<Header><Subject>Example Biennial Conference Online Registration</Subject>" +
                                  "<To Email='attendee@mail.example' Name='Sam Taylor' Field0='Sam' Field1='2254'/>" +
          "</Header>";
        
        // writeMailMergeScript never parses a body; it only searches and replaces placeholders in
        // it as text, so the body may be a bare body element or wrapped in html.
        String mailbodyxml_unknown = "<body>"+
                "<p>Dear %Field0%,</p>" + 
                "<p>Today is the deadline for the early registration of the Example summer retreat. If you have handed in your handwritten registration, thank you - you are all set!  If you have not registered but plan to attend, now is the time to act using one of the following links. But if you have registered online, note that your registration might not have been saved in the system. Please visit the online registration form again and make sure you hit Save. </p>"+
                "<p><a href='http://events.example/retreat2017famregengopt.html?pid=%Field1%#%Field1%'>Family (English)</a>&nbsp;<a href='http://events.example/retreat2017famregchiopt.html?pid=%Field1%#%Field1%'>Family (Chinese)</a></p>"+
                "<p><a href='http://events.example/retreat2017indregengopt.html?pid=%Field1%#%Field1%'>Individual (English)</a>&nbsp;<a href='http://events.example/retreat2017indregchiopt.html?pid=%Field1%#%Field1%'>Individual (Chinese)</a></p>"+
                "<p>The online registration is best accessed via a desktop browser with a reliable network connection. You can save the form and visit the link again to complete the information later.</p>"+
                "<p>The links above are for your use. To invite others, please ask them to visit the retreat web site at <a href='http://events-cn.example/registration.html'>http://events-cn.example/registration.html (Chinese)</a> or <a href='http://events.example/registration.html'>http://events.example/registration.html (English)</a></p>"+
                "<p>Thank you!</p>" + 
                "<p></p>" + 
                "<p>Blessings,</p>" + 
                "<p>Jordan Smith, on behalf of the Example Retreat Planning Committee 2017</p>" +
                "</body>";

        String mailbodyxml_yes = "<body>"+
                "<p>Dear %Field0%,</p>" + 
                "<p>Thank you for submitting the retreat registration online. As today is the deadline for the early registration, I'd like to kindly request that you take a moment to visit the registration link again to make sure your information is correctly entered.</p>" +
                            "<p><a href='http://events.example/retreat2017famregengopt.html?pid=%Field1%#%Field1%'>Family (English)</a>&nbsp;<a href='http://events.example/retreat2017famregchiopt.html?pid=%Field1%#%Field1%'>Family (Chinese)</a></p>"+
                "<p><a href='http://events.example/retreat2017indregengopt.html?pid=%Field1%#%Field1%'>Individual (English)</a>&nbsp;<a href='http://events.example/retreat2017indregchiopt.html?pid=%Field1%#%Field1%'>Individual (Chinese)</a></p>"+
                "<p>The links above are for your use. To invite others, please ask them to visit the retreat web site at <a href='http://events-cn.example/registration.html'>http://events-cn.example/registration.html (Chinese)</a> or <a href='http://events.example/registration.html'>http://events.example/registration.html (English)</a></p>"+
                "<p>Thank you!</p>" + 
                "<p></p>" + 
                "<p>Blessings,</p>" + 
                "<p>Jordan Smith, on behalf of the Example Retreat Planning Committee 2017</p>" +
                "</body>";
        String mailbodyxml_no = "<body>"+
            "<p>Dear %Field0%,</p>" + 
            "<p>Thank you for getting back to me and letting me know!</p>" + 
            "<p></p>" + 
            "<p>Blessings,</p>" + 
            "<p>Jordan</p>" +
            "</body>";
        
        String mailbodyxml_inquiry = "<html><body>"+
                "<p>Dear %Field0%,</p>" + 
                "<p>Thank you for requesting the online registration.  Please visit the link below to complete your registration.  Remember to click Save Registration when you are done. </p>" +
                            "<p><a href='http://www.conference.example/2018conference/registration.html?pid=%Field1%#%Field1%'>Online Registration</a> </p>"+
                "<p>The online registration is best accessed via a desktop browser with a reliable network connection. You can save the registration form and visit the link again to complete the information later.</p>"+
                "<p>The link above is for your personal use. To invite others, please ask them to visit the Example web site at <a href='http://news.conference.example/biennial-conference/'>http://news.conference.example/biennial-conference/</a></p>"+
                "<p>Thank you!</p>" + 
                "<p></p>" + 
                "<p>Blessings,</p>" + 
                "<p>Example 2018 Conference Registration Team</p>" +
                "</body>";
        
        

        // The array index becomes mail_version: 0 inquiry, 1 yes, 2 no, 3 unknown. So a recipient
        // with Version='2' is sent only the "no" body.
        String[] mailbodyxml_versions = {
                mailbodyxml_inquiry,
                mailbodyxml_yes,
                mailbodyxml_no,
                mailbodyxml_unknown
        };
        
        // Each call writes its own full block of setting variables, so the combined script
        // reassigns them before each version's sends.
        for(int i =0; i< mailbodyxml_versions.length; i++) {
            mo.writeMailMergeScript(writer, configxml, headerxml, mailbodyxml_versions[i], i);
        }
        
        String s = writer.toString();
        
        System.out.println(s);

    }

    /*
     * Writes a PowerShell script that sends the mail body to every recipient
     * in the header whose version matches mail_version.
     */
    public void writeMailMergeScript(Writer writer,
                                     String configxml,
                                     String headerxml,
                                     String mailbodyxml,
                                     int mail_version) {
        // Settings gathered from the config; null means the element was not seen, which the checks
        // further down turn into an error for required items.
        String prop_SmtpServer=null;
        String prop_SmtpPort=null;
        String prop_SmtpUser=null;
        String prop_SmtpPassword=null;
        String prop_FromEmail=null;
        String prop_FromName=null;
        // Starts as OnFailure so the config may omit this element.
        String prop_DeliveryNotificationOption="OnFailure";
        String prop_Bcc=null;
        
        // One entry per To element in header order, duplicates included; the version filter is
        // applied only when the script is written.
        ArrayList<OMailRecipient> recipients = new ArrayList<OMailRecipient>();
        String prop_Subject=null;
        
        // Every exception below is caught at the end and printed, including a missing setting or a
        // non-numeric port or version. The caller therefore sees no exception, and the writer may
        // already hold a partial script.
        try {
            ODOM configdom = new ODOM();
            configdom.load(configxml);
            
            XMLCursor configcursor = configdom.newCursor();
            // Walks the child nodes of the config cursor one sibling at a time until the cursor
            // becomes null. Non-element nodes and unknown names are skipped, and a repeated
            // element overwrites the earlier value.
            XMLCursor configprop = configcursor.getChild(0);
            while(!configprop.isNull()) {
                if(configprop.isElement()) {
                    String elem = configprop.getElementNameString();
                    if(elem.equals("SmtpServer")) {
                        prop_SmtpServer = configprop.getElementStringValue();
                    } else if(elem.equals("SmtpPort")) {
                        prop_SmtpPort = configprop.getElementStringValue();
                    } else if(elem.equals("SmtpUser")) {
                        prop_SmtpUser = configprop.getElementStringValue();
                    } else if(elem.equals("SmtpPassword")) {
                        prop_SmtpPassword = configprop.getElementStringValue();
                    } else if(elem.equals("From")) {
                        // A null Name later selects the address-only form of $From.
                        prop_FromEmail = configprop.getAttributeStringValue("Email");
                        prop_FromName = configprop.getAttributeStringValue("Name");
                    } else if(elem.equals("DeliveryNotificationOption")) {
                        prop_DeliveryNotificationOption = configprop.getElementStringValue();
                    } else if(elem.equals("Bcc")) {
                        prop_Bcc = configprop.getElementStringValue();
                    }
                }
                configprop.gotoNextSibling();
            }
            
            ODOM headerdom = new ODOM();
            headerdom.load(headerxml);
            
            XMLCursor headercursor = headerdom.newCursor();
            // Same sibling walk over the header: the last Subject wins, and every To element adds
            // a recipient whatever attributes it carries.
            XMLCursor headerprop = headercursor.getChild(0);

            while(!headerprop.isNull()) {
                if(headerprop.isElement()) {
                    String elem = headerprop.getElementNameString();
                    if(elem.equals("Subject")) {
                        prop_Subject = headerprop.getElementStringValue();
                    } else if(elem.equals("To")) {
                        OMailRecipient recipient = new OMailRecipient();
                        recipients.add(recipient);
                        recipient.m_Email = headerprop.getAttributeStringValue("Email");
                        recipient.m_Name = headerprop.getAttributeStringValue("Name");
                        recipient.m_Field0 = headerprop.getAttributeStringValue("Field0");
                        recipient.m_Field1 = headerprop.getAttributeStringValue("Field1");
                        recipient.m_Field2 = headerprop.getAttributeStringValue("Field2");
                        recipient.m_Field3 = headerprop.getAttributeStringValue("Field3");
                        // Version is optional; when absent, m_Version keeps its initial value.
                        // When present it must parse as an int, or parseInt throws and the catch
                        // below ends the whole run.
                        String recipient_version = headerprop.getAttributeStringValue("Version");
                        if(recipient_version!=null) {
                            recipient.m_Version=Integer.parseInt(recipient_version);
                        }
                    }
                }
                headerprop.gotoNextSibling();
            }
            
            // Required settings are checked in the order they are written, so the first missing
            // one stops output with the earlier assignment lines already in the writer.
            if(prop_SmtpServer == null) {
                throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, SZ_EXCEPTION_INVALID_MAIL_PARAMETER+":SmtpServer");
            }
            // Each value passes through psSingleQuoted before it is placed between single quotes,
            // so a quote inside it cannot end the PowerShell literal.
            writer.write("$SmtpServer='"+psSingleQuoted(prop_SmtpServer)+"'\r\n");
            
            if(prop_SmtpPort == null) {
                throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, SZ_EXCEPTION_INVALID_MAIL_PARAMETER+":SmtpPort");
            }
            // The port is written unquoted as a number. Trimming lets " 587 " become 587, while
            // text such as "587a" throws NumberFormatException.
            writer.write("$SmtpPort="+Integer.parseInt(prop_SmtpPort.trim())+"\r\n");
            
            if(prop_SmtpUser == null) {
                throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, SZ_EXCEPTION_INVALID_MAIL_PARAMETER+":SMTPUser");
            }
            writer.write("$SmtpUser='"+psSingleQuoted(prop_SmtpUser)+"'\r\n");
            
            if(prop_SmtpPassword == null) {
                throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, SZ_EXCEPTION_INVALID_MAIL_PARAMETER+":SMTPPassword");
            }
            writer.write("$SmtpPassword='"+psSingleQuoted(prop_SmtpPassword)+"'\r\n");
            
            // Can be true only if a DeliveryNotificationOption element was present and its value
            // read as null, since the variable starts as OnFailure.
            if(prop_DeliveryNotificationOption == null) {
                throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, SZ_EXCEPTION_INVALID_MAIL_PARAMETER+":DeliveryNotificationOption");
            }
            writer.write("$DeliveryNotificationOption='"+psSingleQuoted(prop_DeliveryNotificationOption)+"'\r\n");
            
            // Bcc is optional: without it no $Bcc line is written and the send command leaves out
            // -Bcc.
            if(prop_Bcc != null) {
                writer.write("$Bcc='"+psSingleQuoted(prop_Bcc)+"'\r\n");
            }
            
            
            if(prop_Subject == null) {
                throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, SZ_EXCEPTION_INVALID_MAIL_PARAMETER+":Subject");
            }
            writer.write("$Subject='"+psSingleQuoted(prop_Subject)+"'\r\n");
            
            // The address is required; a Name only changes the format.
            if(prop_FromEmail == null) {
                throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, SZ_EXCEPTION_INVALID_MAIL_PARAMETER+":From.Email");
            }
            if(prop_FromName == null) {
                writer.write("$From='"+psSingleQuoted(prop_FromEmail)+"'\r\n");
            } else {
                // Name and address are joined as Name<address> with no space, e.g. Name X and
                // Email y@z give $From='X<y@z>'. The combined string is escaped once.
                writer.write("$From='"+psSingleQuoted(prop_FromName+"<"+prop_FromEmail+">")+"'\r\n");
            }

            // Builds one credential for all sends by turning the plain-text password variable into
            // a SecureString; ConvertTo-SecureString needs -Force to accept -AsPlainText input.
            writer.write("$Credential=New-Object System.Management.Automation.PSCredential -ArgumentList $SmtpUser, $($SmtpPassword | ConvertTo-SecureString -AsPlainText -Force)\r\n");
            
            // Placeholder presence is checked once on the template, so no replace call is made for
            // a placeholder the body lacks.
            boolean hasfield0 = mailbodyxml.indexOf("%Field0%")!=-1;
            boolean hasfield1 = mailbodyxml.indexOf("%Field1%")!=-1;
            boolean hasfield2 = mailbodyxml.indexOf("%Field2%")!=-1;
            boolean hasfield3 = mailbodyxml.indexOf("%Field3%")!=-1;
            // Walks all recipients but writes only those whose version matches; the index printed
            // below is the position in the full list, not among the matches.
            for(int i=0; i<recipients.size(); i++) {
                OMailRecipient recipient = recipients.get(i);
                
                if(recipient.m_Version != mail_version) {
                    continue;
                }

                String recipient_email = recipient.m_Email;
                String recipient_name = recipient.m_Name;
                
                System.out.println(" recipient "+i+" : "+recipient_email+" "+recipient_name);
                // Only matching recipients are checked, so a To without Email that belongs to
                // another version does not stop this run.
                if(recipient_email == null) {
                    throw new OException(EXCEPTION_INVALID_MAIL_PARAMETER, SZ_EXCEPTION_INVALID_MAIL_PARAMETER+":RecipientEmail");
                }
                
                
                // Same Name<address> form as $From; without a Name only the address is used.
                if(recipient_name == null) {
                    writer.write("$To='"+psSingleQuoted(recipient_email)+"'\r\n");
                } else {
                    writer.write("$To='"+psSingleQuoted(recipient_name+"<"+recipient_email+">")+"'\r\n");
                }
                
                // Each recipient starts from the unmodified template. String.replace swaps every
                // occurrence, and a placeholder whose field is null stays in the body as literal
                // text such as %Field2%.
                String mailbody = mailbodyxml;
                // Fields are replaced in order 0 to 3, so a Field0 value that itself contains
                // %Field1% is replaced again by the next step.
                if(hasfield0 && recipient.m_Field0 != null ) {
                    mailbody = mailbody.replace("%Field0%", recipient.m_Field0);
                }
                if(hasfield1 && recipient.m_Field1 != null ) {
                    mailbody = mailbody.replace("%Field1%", recipient.m_Field1);
                }
                if(hasfield2 && recipient.m_Field2 != null ) {
                    mailbody = mailbody.replace("%Field2%", recipient.m_Field2);
                }
                if(hasfield3 && recipient.m_Field3 != null ) {
                    mailbody = mailbody.replace("%Field3%", recipient.m_Field3);
                }
                // Substitution runs before escaping, so a $ or double quote inside a field value
                // is escaped along with the template's. Single quotes in HTML attributes need no
                // escaping inside a double-quoted literal.
                writer.write("$Body=\""+psDoubleQuoted(mailbody)+"\"\r\n");
                
                // Every send reuses the shared setting variables; only $To and $Body change per
                // recipient. Without Bcc the command just carries an extra space.
                writer.write("Send-MailMessage "
                             + (prop_Bcc==null?"":"-Bcc $Bcc")
                             + " -DeliveryNotificationOption $DeliveryNotificationOption"
                             + " -To $To -From $From"
                             + " -Subject $Subject"
                             + " -Body $Body"
                             + " -BodyAsHtml"
                             + " -SmtpServer $SmtpServer -Port $SmtpPort"
                             + " -UseSsl -Credential $Credential\r\n");
                // Pauses ten seconds after each message, so N matching recipients add about 10*N
                // seconds to the script's run time.
                writer.write("Start-Sleep -s 10\r\n\r\n");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes text for a PowerShell single-quoted literal by doubling each quote character,
     * including the typographic single quotes PowerShell also accepts as quotes; e.g. O'Neil
     * becomes O''Neil.
     */
    private static String psSingleQuoted(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            // A quote character is appended twice in total: once here and once by the
            // unconditional append below.
            if (c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201A' || c == '\u201B') {
                sb.append(c);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Escapes text for a double-quoted PowerShell literal by putting a backtick before backtick,
     * $, straight double quotes and typographic double quotes. This keeps $ from starting variable
     * expansion and keeps the literal from closing early; e.g. $5 becomes `$5.
     */
    private static String psDoubleQuoted(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '`' || c == '$' || c == '"' || c == '\u201C' || c == '\u201D' || c == '\u201E') {
                sb.append('`');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
