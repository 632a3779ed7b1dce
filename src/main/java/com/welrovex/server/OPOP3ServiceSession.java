package com.welrovex.server;

import java.io.IOException;
import java.util.HashMap;

/**
 * POP3 over the mailboxes of OMailBoxManager. No mailbox password store exists, so PASS is
 * accepted for any local mailbox. Each login remembers the client's address, and the SMTP
 * session relays non-local mail only for a sender who logged in from the same address.
 */
public class OPOP3ServiceSession extends OServerSession
{
    private static int MAX_UNRECOGNIZED_COMMANDS_LIMIT = 5;
    static HashMap g_LoginAddresses = new HashMap();
    String m_User;
    IMailBox m_MailBox;
    int m_BadCommandCount = 0;
    public OPOP3Service m_POP3Service = null;

public OPOP3ServiceSession(OServer server, OPOP3Service pop3_service)throws Exception
{
    super(server);
    m_POP3Service = pop3_service;
}

/**
 * True when sender's last POP3 login came from hostaddress.
 */
public static boolean checkHostAddress(String hostaddress, String sender)
{
    synchronized (g_LoginAddresses)
    {
        return hostaddress.equals(g_LoginAddresses.get(sender));
    }
}

public void main() throws Exception
{
    println("+OK WelroVex POP3 Server ready");
    flush();
    try {
        while(processNextCommand()){}
    }
    finally {
        if (m_MailBox != null)
        {
            OMailBoxManager.getInstance().close(m_User);
        }
    }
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
        command = null;
    }
    if (command == null)
    {
        return false;
    }
    String[] tokens = command.trim().split(" +", 2);
    String verb = tokens[0].toUpperCase();
    String arg = (tokens.length > 1 ? tokens[1] : null);
    if (verb.equals("QUIT"))
    {
        processQUIT();
        return false;
    }
    else if (verb.equals("USER") && arg != null)
    {
        processUSER(arg);
    }
    else if (verb.equals("PASS") && m_User != null && m_MailBox == null)
    {
        processPASS();
    }
    else if (m_MailBox == null)
    {
        return processUnrecognizedCommand(command);
    }
    else if (verb.equals("STAT"))
    {
        processSTAT();
    }
    else if (verb.equals("LIST"))
    {
        processLIST(arg);
    }
    else if (verb.equals("RETR") && arg != null)
    {
        processRETR(toIndex(arg));
    }
    else if (verb.equals("DELE") && arg != null)
    {
        processDELE(toIndex(arg));
    }
    else return processUnrecognizedCommand(command);
    flush();
    return true;
}

/**
 * The message number in arg, or 0 (no such message) when arg is not a number.
 */
private static int toIndex(String arg)
{
    return arg.trim().matches("\\d{1,9}") ? Integer.parseInt(arg.trim()) : 0;
}

private void flush() throws Exception
{
    m_Out.flush();
}

private void processQUIT() throws Exception
{
    if (m_MailBox != null)
    {
        m_MailBox.applyDelete();
    }
    println("+OK Bye");
    flush();
}

private void processUSER(String user) throws Exception
{
    if (m_MailBox == null && OMailBoxManager.getInstance().hasMailBox(user))
    {
        m_User = user;
        println("+OK");
    }
    else println("-ERR No such mailbox");
}

private void processPASS() throws Exception
{
    m_MailBox = OMailBoxManager.getInstance().open(m_User);
    if (m_Socket != null)
    {
        synchronized (g_LoginAddresses)
        {
            g_LoginAddresses.put(m_User, getRemoteAddress());
        }
    }
    println("+OK Logged in");
}

private void processSTAT() throws Exception
{
    int n = m_MailBox.getMailCount();
    int size = 0;
    for(int i=1;i<=n;i++)
    {
        size += m_MailBox.getMail(i).length;
    }
    println("+OK " + n + " " + size);
}

private void processLIST(String arg) throws Exception
{
    int n = m_MailBox.getMailCount();
    if (arg != null)
    {
        int i = toIndex(arg);
        if (i < 1 || i > n) println("-ERR No such message");
        else println("+OK " + i + " " + m_MailBox.getMail(i).length);
        return;
    }
    println("+OK " + n + " messages");
    for(int i=1;i<=n;i++)
    {
        println(i + " " + m_MailBox.getMail(i).length);
    }
    println(".");
}

/**
 * Sends the mail as stored, with a dot doubled at the start of a line.
 */
private void processRETR(int i) throws Exception
{
    if (i < 1 || i > m_MailBox.getMailCount())
    {
        println("-ERR No such message");
        return;
    }
    byte[] data = m_MailBox.getMail(i);
    println("+OK " + data.length + " octets");
    boolean linestart = true;
    for(int j=0;j<data.length;j++)
    {
        if (linestart && data[j] == '.') m_Out.write('.');
        m_Out.write(data[j]);
        linestart = (data[j] == '\n');
    }
    if (!linestart) println();
    println(".");
}

private void processDELE(int i) throws Exception
{
    if (i < 1 || i > m_MailBox.getMailCount())
    {
        println("-ERR No such message");
        return;
    }
    m_MailBox.markDelete(i);
    println("+OK Message " + i + " deleted");
}

private boolean processUnrecognizedCommand(String command) throws Exception
{
    m_BadCommandCount++;
    println("-ERR Unrecognized command");
    flush();
    return (m_BadCommandCount < MAX_UNRECOGNIZED_COMMANDS_LIMIT);
}

}
