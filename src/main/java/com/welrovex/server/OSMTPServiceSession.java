/*
 * Runs one SMTP conversation over a server socket. It greets the client, then reads one line at a
 * time and dispatches on the command prefix until QUIT, end of input or too many unknown commands.
 * HELO or EHLO, MAIL and RCPT fill the shared sender, domain and recipient fields. DATA reads the
 * body, stores it in the local mailbox of each recipient that has one, and hands the remaining
 * recipients to the mail spool after a sender host check. RSET and every DATA outcome clear the
 * sender and recipients.
 */
package com.welrovex.server;

import com.welrovex.portalxp.OLogger;
import com.welrovex.smtp.OMailSpoolManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;

public class OSMTPServiceSession extends OServerSession
{

    /**
     * The session ends once this many unrecognized commands have been received; see
     * processUnrecognizedCommand.
     */
    private static int MAX_UNRECOGNIZED_COMMANDS_LIMIT = 5;
    String m_SenderDomain;
    String m_Sender;
    /**
     * Recipient addresses without angle brackets. The list is created by HELO or EHLO, and RCPT,
     * DATA and RSET use it as it stands.
     */
    ArrayList m_Recipients;
    /**
     * Only incremented, never reset, so unknown commands count over the whole session rather than
     * per transaction.
     */
    int m_BadCommandCount = 0;
    public OSMTPService m_SMTPService = null;

//Constructor
public OSMTPServiceSession(OServer server, OSMTPService smtp_service)throws Exception
{
    super(server);
    m_SMTPService = smtp_service;
}

public void main() throws Exception
{
    System.out.println("Mail session running");
    println("220 WelroVex SMTP Server ready " + new Date().toString());
    flush();
    // Each call handles one command line; the loop ends when processNextCommand returns false.
    while(processNextCommand()){}
}

/**
 * return true if there are more commands, false if we should stop
 */
private boolean processNextCommand() throws Exception
{
    String command;
    try {
        command = readLine();
    } catch (IOException eIO) {
        // A read error is treated like end of input, so the session ends without throwing.
        command = null;
    }
    if (command == null)
    {
        return false;
    }
    System.out.println("SMTP command=" + command);
    // Matching is by case-sensitive prefix. HELO, EHLO, MAIL and RCPT need a trailing space, and a
    // lowercase verb falls through to the unrecognized branch.
    if (command.startsWith("QUIT"))
    {
        processQUIT(command);
        return false;
    }
    else if (command.startsWith("HELO "))
    {
        processHELO(command);
        return true;
    }
    else if (command.startsWith("EHLO "))
    {
        processEHLO(command);
        return true;
    }
    else if (command.startsWith("MAIL "))
    {
        processMAIL(command);
        return true;
    }
    else if (command.startsWith("RCPT "))
    {
        processRCPT(command);
        return true;
    }
    else if (command.startsWith("DATA"))
    {
        processDATA(command);
        return true;
    }
    else if (command.startsWith("RSET"))
    {
        processRSET(command);
        return true;
    }
    else return processUnrecognizedCommand(command);
}

private void flush() throws Exception
{
    m_Out.flush();
}

private void processQUIT(String command) throws Exception
{
    println("221 Bye");
    flush();
}

private void processHELO(String command) throws Exception
{
    // Everything after the verb and its space is taken as the client's domain, and a new greeting
    // also starts a fresh transaction.
    m_SenderDomain = command.substring(5);
    m_Sender = null;
    m_Recipients = new ArrayList();
    println("250 Hello " + m_SenderDomain);
    flush();
}

private void processEHLO(String command) throws Exception
{
    m_SenderDomain = command.substring(5);
    m_Sender = null;
    m_Recipients = new ArrayList();
    // A multi-line reply: a line starting with 250- continues it, and the final line starts with
    // 250 and a space, here advertising the SIZE extension.
    println("250-mail1.mailhost.example");
    println("250 SIZE 51200000");
    flush();
}

private void processMAIL(String command) throws Exception
{
    // With no colon a bare Exception is thrown, which leaves main and ends the command loop.
    int from = command.indexOf(":");
    if (from == -1)
    {
        throw new Exception();
    }
    m_Sender = command.substring(from +1);
    m_Sender = m_Sender.trim();
    int left_arrow = m_Sender.indexOf("<");
    if (left_arrow != -1)
    {
        m_Sender = m_Sender.substring(left_arrow);
    }
    int right_arrow = m_Sender.indexOf(">");
    if (right_arrow != -1)
    {
        m_Sender = m_Sender.substring(0, right_arrow + 1);
    }
    println("250 ok");
    flush();
}

private void processRCPT(String command) throws Exception
{
    int to = command.indexOf(":");
    if (to == -1)
    {
        throw new Exception();
    }
    // Addresses are stored without angle brackets, and a repeated address is added again.
    m_Recipients.add(getRecipientEmailAddress(command.substring(to + 1)));
    println("250 ok");
    flush();
}

private void processDATA(String command) throws Exception
{
    println("354 End data with <CR><LF>.<CR><LF>");
    flush();
    StringBuffer buf = new StringBuffer();
    while(true)
    {
        command = readLine();
        // A lone dot ends the body, and so does end of input.
        if (command == null || command.equals("."))
        {
            break;
        }
        else
        {
            // Undoes SMTP dot-stuffing, so a line "..x" is stored as ".x". Every stored line ends
            // with CRLF.
            buf.append((command.startsWith(".") ? command.substring(1) : command) + "\r\n");
        }
    }
    String data = buf.toString();
    ArrayList spool_recipients = new ArrayList();
    int n = m_Recipients.size();
    // Recipients with a local mailbox get the message now; the others are collected for
    // forwarding.
    for(int i=0;i<n;i++)
    {
        if (!receiveMessage(m_Sender, m_SenderDomain,
            (String)m_Recipients.get(i), data))
        {
            spool_recipients.add(m_Recipients.get(i));
        }
    }
    if (spool_recipients.size() > 0){
        //check sender:
        String hostaddress = ((java.net.InetSocketAddress)m_Socket.getRemoteSocketAddress()).getAddress().getHostAddress();
        String sender = m_Sender;
        if (sender.startsWith("<"))
            sender = sender.substring(1);
        if (sender.endsWith(">"))
            sender = sender.substring(0, sender.length()-1);
        // On a failed check the transaction is dropped with a 503 reply and nothing is forwarded;
        // the early return also skips the 250 reply.
        if (!OPOP3ServiceSession.checkHostAddress(hostaddress, sender)){
            System.out.println("Sender " + sender + " from " + hostaddress + " blocked!");
            m_Sender = null;
            m_Recipients.clear();
            println("503 Requires authentication");
            flush();
            return;
        }else{
            System.out.println("Sender " + m_Sender + " from " + hostaddress + " ok!");
        }

        OMailSpoolManager.getInstance().forwardMessage(m_Sender,
            m_SenderDomain, spool_recipients, data);
    }

    m_Sender = null;
    m_Recipients.clear();
    println("250 Message read");
    flush();
}

private void processRSET(String command) throws Exception
{
    m_Sender = null;
    m_Recipients.clear();
    println("250 ok");
    flush();
}

private boolean processUnrecognizedCommand(String command) throws Exception
{
    m_BadCommandCount++;
    println("502 Unrecognized command");
    flush();
    // With a limit of 5, the first four unknown commands keep the session open and the fifth
    // returns false.
    return (m_BadCommandCount < MAX_UNRECOGNIZED_COMMANDS_LIMIT);
}

/**
 * Example: " <x@y> " is trimmed to "<x@y>", and start 1 with end 4 gives "x@y". A missing bracket
 * on either side leaves that side as it is.
 */
private String getRecipientEmailAddress(String recipient)
{
    String recipient_email = recipient.trim();
    int start = (recipient_email.startsWith("<") ? 1 : 0);
    int end =
        (recipient_email.endsWith(">") ?
            recipient_email.length() -1 :
            recipient_email.length());
    return recipient_email.substring(start, end);
}

private boolean receiveMessage(String sender, String sender_domain,
    String recipient, String data)
{
    System.out.println("process message: sender:" + sender + ",domain:" + sender_domain + ",recipient:" + recipient + ",data:" + data);
    // Returns false only when the recipient has no mailbox here. Storage failures are logged and
    // rethrown unchecked, which ends the DATA handling.
    if (OMailBoxManager.getInstance().hasMailBox(recipient))
    {
        try{
            IMailBox mailbox =
                OMailBoxManager.getInstance().open(recipient);
            // getBytes encodes with the platform default charset.
            mailbox.addMail(sender, data.getBytes());
            OMailBoxManager.getInstance().close(recipient);
        }
        catch (Exception e)
        {
            OLogger.logException(e);
            throw new RuntimeException(e);
        }
        return true;
    }
    else return false;
}

}
