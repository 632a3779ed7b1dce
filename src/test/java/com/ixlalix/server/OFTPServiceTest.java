package com.ixlalix.server;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OFTPServiceTest
{
	@TempDir Path dir;
	FtpServer m_Server;
	String m_Port;

	@BeforeEach
	void startServer() throws Exception
	{
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("pad");
		user.setPassword("secret");
		user.setHomeDirectory(Files.createDirectories(dir.resolve("ftproot")).toString());
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		factory.getUserManager().save(user);
		m_Server = factory.createServer();
		m_Server.start();
		m_Port = String.valueOf(factory.getListener("default").getPort());
	}

	@AfterEach
	void stopServer()
	{
		m_Server.stop();
	}

	@Test
	public void uploadsAndDownloadsAFolderTree() throws Exception
	{
		Path up = Files.createDirectories(dir.resolve("up/sub"));
		Files.writeString(dir.resolve("up/a.txt"), "alpha");
		Files.writeString(up.resolve("b.txt"), "beta");
		OFTPService.getInstance();
		assertTrue(OFTPService.uploadFolder("127.0.0.1", m_Port, "pad", "secret", dir.resolve("up").toString(), "/site", 0));
		assertEquals("beta", Files.readString(dir.resolve("ftproot/site/sub/b.txt")));

		assertTrue(OFTPService.downloadFolder("127.0.0.1", m_Port, "pad", "secret", dir.resolve("down").toString(), "/site"));
		assertEquals("alpha", Files.readString(dir.resolve("down/a.txt")));
		assertEquals("beta", Files.readString(dir.resolve("down/sub/b.txt")));
	}

	@Test
	public void aWrongPasswordFailsWithTheServersAnswer() throws Exception
	{
		Files.writeString(Files.createDirectories(dir.resolve("up")).resolve("a.txt"), "alpha");
		OFTPService.getInstance();
		Exception e = assertThrows(Exception.class, () -> OFTPService.uploadFolder("127.0.0.1", m_Port, "pad", "wrong", dir.resolve("up").toString(), "/site", 0));
		assertTrue(e.getMessage().startsWith("530"), e.getMessage());
	}
}
