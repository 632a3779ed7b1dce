package com.welrovex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.portalxp.OPortalXPTest;
import com.welrovex.security.OLoginManager;
import com.welrovex.smtp.SMTPClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The web portal's mail services, started on the portal as initWebPortalServices does, with the
 * portal's storage under target/mailtest.
 */
public class OMailServicesTest
{
	public static OPortalXP portal() throws Exception
	{
		OPortalXP portal = OPortalXP.getInstance();
		if (OServer.g_DeployDir == null)
		{
			File config = new File("target/mailtest/lanvitec/config");
			config.mkdirs();
			try (FileWriter writer = new FileWriter(new File(config, "bravevia.xml")))
			{
				writer.write("<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\""
					+ new File("target/mailtest/bdb").getAbsolutePath() + "/\"></environment></bdb></bravevia>");
			}
			OServer.g_DeployDir = config.getParentFile().getAbsolutePath() + "/";
		}
		return portal;
	}

	/**
	 * Registers the login manager account of user, its private key ciphered with password as the
	 * browser does it.
	 */
	public static void account(String user, String password) throws Exception
	{
		String[] keys = OLoginManager.getInstance().generateKeyPair().split(",");
		OLoginManager.getInstance().registerUser(user, keys[0], OPortalXPTest.cipherKey(keys[1], password, false));
	}

	/**
	 * Connects, then sends each line; returns the greeting and the replies, one a line, with the
	 * lines of a multi-line reply up to ".". Lines after DATA up to "." get no reply.
	 */
	public static String talk(int port, String... lines) throws Exception
	{
		try (Socket socket = new Socket("127.0.0.1", port))
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			OutputStream out = socket.getOutputStream();
			StringBuilder replies = new StringBuilder(in.readLine() + "\n");
			boolean data = false;
			for (String line : lines)
			{
				out.write((line + "\r\n").getBytes());
				out.flush();
				if (data && !line.equals(".")) continue;
				data = line.equals("DATA");
				String reply = in.readLine();
				replies.append(reply).append('\n');
				if ((line.startsWith("RETR") || line.equals("LIST")) && reply.startsWith("+OK"))
				{
					while (!(reply = in.readLine()).equals(".")) replies.append(reply).append('\n');
				}
			}
			return replies.toString();
		}
	}

	static boolean isFree(int port)
	{
		try (ServerSocket socket = new ServerSocket(port)) { return true; }
		catch (Exception e) { return false; }
	}

	@Test
	public void mailToALocalDomainIsReadOverPOP3() throws Exception
	{
		assumeTrue(isFree(25) && isFree(110), "ports 25 and 110 are held");
		OPortalXP portal = portal();
		int smtp = portal.startService(new OSMTPService(25, new OServiceContext(portal, "smtp")));
		int pop3 = portal.startService(new OPOP3Service(110, new OServiceContext(portal, "pop3")));
		try
		{
			String user = "u" + System.nanoTime() + "@mail-one.example";
			account(user, "secret");
			assertTrue(new SMTPClient().sendMessage("<b@mail-two.example>", "127.0.0.1",
				new ArrayList(Arrays.asList(user)), "Subject: hello\r\n\r\n.dotted\r\n".getBytes()));
			assertTrue(talk(25, "HELO me", "MAIL FROM:<b@mail-two.example>", "RCPT TO:<" + user + ">", "DATA", "..x", ".", "QUIT")
				.contains("\n250 Message read\n"));
			String replies = talk(110, "STAT", "USER nobody@remote.example", "USER " + user, "PASS any", "STAT",
				"USER " + user, "PASS secret", "STAT", "RETR 1", "RETR 2", "RETR 3", "RETR abc", "DELE x", "LIST x", "DELE 1", "DELE 2", "QUIT");
			assertTrue(replies.matches("\\+OK.*\n-ERR Unrecognized command\n-ERR No such mailbox\n\\+OK\n-ERR Invalid password\n"
				+ "-ERR Unrecognized command\n\\+OK\n\\+OK.*\n"
				+ "\\+OK 2 \\d+\n\\+OK \\d+ octets\nSubject: hello\n\n\\.\\.dotted\n\n\\+OK 4 octets\n\\.\\.x\n"
				+ "(-ERR No such message\n){4}\\+OK Message 1 deleted\n\\+OK Message 2 deleted\n\\+OK Bye\n"), replies);
			assertTrue(talk(110, "USER " + user, "PASS secret", "STAT", "QUIT").contains("\n+OK 0 0\n"));
		}
		finally
		{
			portal.stopService(smtp);
			portal.stopService(pop3);
		}
	}

	@Test
	public void aSecondMessageGoesOnlyToItsOwnRecipient() throws Exception
	{
		OPortalXP portal = portal();
		int smtp = portal.startService(new OSMTPService(0, new OServiceContext(portal, "smtp")));
		int pop3 = portal.startService(new OPOP3Service(0, new OServiceContext(portal, "pop3")));
		try
		{
			String one = "o" + System.nanoTime() + "@mail-one.example", two = "t" + System.nanoTime() + "@mail-one.example";
			account(one, "secret");
			talk(smtp, "HELO me", "MAIL FROM:<b@mail-two.example>", "RCPT TO:<" + one + ">", "DATA", "x", ".",
				"MAIL FROM:<b@mail-two.example>", "RCPT TO:<" + two + ">", "DATA", "y", ".", "QUIT");
			String replies = talk(pop3, "USER " + one, "PASS secret", "STAT", "QUIT");
			assertTrue(replies.contains("\n+OK 1 "), replies);
		}
		finally
		{
			portal.stopService(smtp);
			portal.stopService(pop3);
		}
	}

	@Test
	public void relayNeedsAPOP3LoginFromTheSameAddress() throws Exception
	{
		OPortalXP portal = portal();
		int smtp = portal.startService(new OSMTPService(0, new OServiceContext(portal, "smtp")));
		try
		{
			assertEquals("250 Hello me\n250 ok\n250 ok\n354 End data with <CR><LF>.<CR><LF>\n"
				+ "503 Requires authentication\n502 Unrecognized command\n221 Bye\n",
				talk(smtp, "HELO me", "MAIL FROM:<nologin@mail-one.example>", "RCPT TO:<b@remote.example>",
					"DATA", "Subject: x", "", "body", ".", "NOOP", "QUIT").replaceFirst(".*\n", ""));
		}
		finally
		{
			portal.stopService(smtp);
		}
	}
}
