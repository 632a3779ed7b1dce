package com.welrovex.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.server.OMailServicesTest;
import com.welrovex.server.OPOP3Service;
import com.welrovex.server.OSMTPService;
import com.welrovex.server.OServiceContext;
import com.welrovex.webstore.OWebStorageServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Type;

/**
 * Runs in a JVM of its own (see pom.xml) whose hosts file maps mx.remote.example to 127.0.0.1.
 * Debian's dnsmasq answers the MX look-up; GreenMail on 127.0.0.1:25 is the remote mail server,
 * started after the spool's first pass failed to reach it.
 */
public class OMailSpoolTest
{
	@Test
	public void mailForAnotherDomainLeavesThroughTheSpool() throws Exception
	{
		assumeTrue(new File("/usr/sbin/dnsmasq").exists(), "dnsmasq is not installed (.ci/run installs it)");
		try (ServerSocket socket = new ServerSocket(25)) { } catch (Exception e) { assumeTrue(false, "port 25 is held"); }
		int dnsport;
		try (DatagramSocket socket = new DatagramSocket(0)) { dnsport = socket.getLocalPort(); }
		Process dnsmasq = new ProcessBuilder("/usr/sbin/dnsmasq", "--keep-in-foreground", "--conf-file=/dev/null",
			"--port=" + dnsport, "--listen-address=127.0.0.1", "--bind-interfaces", "--no-resolv", "--no-hosts",
			"--pid-file=", "--user=" + System.getProperty("user.name"), "--mx-host=remote.example,mx.remote.example,10")
			.inheritIO().start();
		GreenMail remote = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		OPortalXP portal = OMailServicesTest.portal();
		int smtp = portal.startService(new OSMTPService(0, new OServiceContext(portal, "smtp")));
		int pop3 = portal.startService(new OPOP3Service(0, new OServiceContext(portal, "pop3")));
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try
		{
			System.setProperty("dns.server", "127.0.0.1:" + dnsport);
			Lookup.refreshDefault();
			for (int i = 0; i < 50 && new Lookup("remote.example", Type.MX).run() == null; i++) Thread.sleep(100);

			OMailServicesTest.account("a@mail-one.example", "secret");
			OMailServicesTest.talk(pop3, "USER a@mail-one.example", "PASS secret", "QUIT");
			assertTrue(OMailServicesTest.talk(smtp, "HELO me", "MAIL FROM:<a@mail-one.example>",
				"RCPT TO:<b@remote.example>", "DATA", "Subject: spooled", "", "body", ".", "QUIT")
				.contains("\n250 Message read\n"));
			for (int i = 0; i < 50 && !printed.toString().contains("ConnectException"); i++) Thread.sleep(100);
			remote.start();
			assertTrue(remote.waitForIncomingEmail(15000, 1));
			assertFalse(printed.toString().contains("NumberFormatException"), printed.toString());
			assertEquals("spooled", remote.getReceivedMessages()[0].getSubject());

			IUser root = OUserManager.getInstance().getRootUser();
			int left = -1;
			for (int i = 0; i < 50 && left != 0; i++)
			{
				Thread.sleep(100);
				left = 0;
				for (String folder : new String[] {"mail", "queue", "spool"})
				{
					String path = "/data/com/welrovex/smtp/OMailSpoolManager/" + folder + "/";
					left += OWebStorageServer.getStorageServer(root.getUserID(), path)
						.loadFolder(root, root.getUserID(), path).listDocuments(null).length;
				}
			}
			assertEquals(0, left);
		}
		finally
		{
			System.setErr(err);
			err.print(printed);
			portal.stopService(smtp);
			portal.stopService(pop3);
			remote.stop();
			dnsmasq.destroy();
			dnsmasq.waitFor();
		}
	}
}
