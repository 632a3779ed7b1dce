package com.brabelia.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

class OServerMonitorTest {

	@TempDir
	Path dir;

	@Test
	void reportsTheOpenAndTheClosedPortAndMailsTheFailure() throws Exception {
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		try (ServerSocket open = new ServerSocket(0)) {
			smtp.start();
			System.setProperty("mail.smtp.host", "127.0.0.1");
			System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
			Path list = Files.writeString(dir.resolve("servers.txt"),
					"web1-127.0.0.1:" + open.getLocalPort() + "-alwayson\n" + "db1-127.0.0.1:" + closed + "-alwayson\n");

			OServerMonitor monitor = new OServerMonitor();
			monitor.setConfigPath(list.toString());
			monitor.init();
			monitor.checkServerState();

			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(2, mails.length); // one per recipient
			assertEquals("BrabeLia Status Report: FAILED", mails[0].getSubject());
			assertEquals("monitor@qa.example", mails[0].getFrom()[0].toString());
			String body = GreenMailUtil.getBody(mails[0]);
			assertTrue(body.contains("web1 - 127.0.0.1:" + open.getLocalPort() + " - Connection successful"), body);
			assertTrue(body.contains("db1 - 127.0.0.1:" + closed + " - Connection failed"), body);
		} finally {
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
			smtp.stop();
		}
	}
}
