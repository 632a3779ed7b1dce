package com.welrovex.server;

import com.welrovex.security.OCipher;
import com.welrovex.security.OLoginManager;
import com.welrovex.security.OSecureMessage;
import com.welrovex.security.RSA;
import com.welrovex.security.Rijndael_Algorithm;
import com.welrovex.system.HexCoder;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;

/**
 * POP3 over the mailboxes of OMailBoxManager. PASS takes the password of the login manager
 * account named as the mailbox. Each login remembers the client's address, and the SMTP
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
        processPASS(arg);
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

private void processPASS(String password) throws Exception
{
    if (password == null || !checkPassword(m_User, password))
    {
        m_User = null;
        println("-ERR Invalid password");
        return;
    }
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

/**
 * True when password opens the private key of user's login manager account: the key, ciphered
 * with the password as the browser's login does it, signs a number that the public key gives back.
 */
static boolean checkPassword(String user, String password) throws Exception
{
    OLoginManager loginman = OLoginManager.getInstance();
    String pub = loginman.getUserPublicKey(user);
    String prv = loginman.getEncryptedUserPrivateKey(user);
    if (pub == null || prv == null) return false;
    byte[] block = HexCoder.fromHexString(OSecureMessage.padZero(prv, (prv.length() + 31) / 32 * 32));
    OCipher cipher = new OCipher(Rijndael_Algorithm.makeKey(OCipher.makeKeyMaterial(password)));
    RSA rsa = new RSA(pub, HexCoder.toHexString(cipher.decrypt(block, 0, block.length)));
    BigInteger number = new BigInteger(62, OSecureMessage.g_SecureRandom);
    return rsa.encrypt(rsa.decrypt(number)).equals(number);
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
