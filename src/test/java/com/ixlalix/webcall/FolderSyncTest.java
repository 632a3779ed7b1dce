package com.ixlalix.webcall;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.welrovex.server.OServer;
import com.welrovex.tests.RunMain;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Folder sync through the web-call agents against an FTP server on loopback. */
public class FolderSyncTest
{
	@TempDir Path dir;
	FtpServer m_Server;
	String m_Port;
	AtomicInteger m_Uploads = new AtomicInteger();

	@BeforeEach
	void startServer() throws Exception
	{
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		factory.getFtplets().put("count", new DefaultFtplet() {
			public FtpletResult onUploadEnd(FtpSession session, FtpRequest request)
			{
				m_Uploads.incrementAndGet();
				return FtpletResult.DEFAULT;
			}
		});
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

	/** Fills an upload or a download request, which have the same setters. */
	static <T> T fill(T request, String port, String password, Path local, String remote) throws Exception
	{
		String[][] values = { { "Host", "127.0.0.1" }, { "Port", port }, { "Username", "pad" }, { "Password", password },
				{ "LocalFolder", local.toString() }, { "RemoteFolder", remote } };
		for (String[] v : values)
			request.getClass().getMethod("set" + v[0], String.class).invoke(request, v[1]);
		return request;
	}

	@Test
	public void uploadTaskRunsTheUploadTargetThroughThePortal() throws Exception
	{
		Files.createDirectories(dir.resolve("up/sub"));
		Files.writeString(dir.resolve("up/a.txt"), "alpha");
		Files.writeString(dir.resolve("up/sub/b.txt"), "beta");
		Files.writeString(dir.resolve("ftppad.xml"), "<Root><UploadTargets><UploadTarget><Host>127.0.0.1</Host><Port>" + m_Port
				+ "</Port><Username>pad</Username><Password>secret</Password><LocalFolder>" + dir.resolve("up")
				+ "</LocalFolder><RemoteFolder>/site</RemoteFolder></UploadTarget></UploadTargets></Root>");
		Path lanvitec = Files.createDirectories(dir.resolve("c:/numsci/config/com/syrarel/sdk/webdefault/lanvitec/config"));
		Files.writeString(lanvitec.resolve("bravevia.xml"),
				"<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"" + dir.resolve("bdb") + "/\"/></bdb></bravevia>");
		// the task's portal registers at the fixed domain address: a proxy setting keeps that request on this machine
		List<String> proxied = new CopyOnWriteArrayList<String>();
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> { proxied.add(ex.getRequestURI().toString()); ex.sendResponseHeaders(404, -1); ex.close(); });
		proxy.start();
		Process task = RunMain.start(dir.toFile(), List.of(),
				List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + proxy.getAddress().getPort()),
				"com.ixlalix.test.OFTPUploadTask", "ftppad.xml", "1000");
		try {
			assertTrue(RunMain.await(30000, () -> m_Uploads.get() == 2), Files.readString(dir.resolve("out.txt")));
			assertEquals("beta", Files.readString(dir.resolve("ftproot/site/sub/b.txt")));
			assertTrue(proxied.get(0).contains("op=register"), proxied.toString());
			// a later period sends a file added after the stamp (files within 1 s of it count as unchanged)
			Path stamp = dir.resolve("c:/numsci/ixlalix.lastupload");
			assertTrue(RunMain.await(10000, () -> Files.exists(stamp)));
			long stamped = Long.parseLong(Files.readString(stamp).trim().split("\\|")[1]);
			Thread.sleep(Math.max(0, stamped + 1100 - System.currentTimeMillis()));
			Files.writeString(dir.resolve("up/sub/c.txt"), "gamma");
			assertTrue(RunMain.await(20000, () -> m_Uploads.get() == 3));
			assertEquals("gamma", Files.readString(dir.resolve("ftproot/site/sub/c.txt")));
		} finally {
			RunMain.stop(task);
			proxy.stop(0);
		}
	}

	@Test
	public void agentsUploadOnlyWhatChangedAndDownloadTheSameTree() throws Exception
	{
		String systemdir = OServer.g_SystemDir;
		OServer.g_SystemDir = dir.toString();
		try {
			Path up = Files.createDirectories(dir.resolve("up/sub"));
			Files.writeString(dir.resolve("up/a.txt"), "alpha");
			Files.writeString(up.resolve("b.txt"), "beta");
			OUploadFolderWebCallRequest upload = fill(new OUploadFolderWebCallRequest(), m_Port, "secret", dir.resolve("up"), "/site");
			assertEquals("SUCCESS", ((OUploadFolderWebCallReply) new OUploadFolderWebCallAgent().service(null, upload)).getStatus());
			assertEquals("SUCCESS", ((OUploadFolderWebCallReply) new OUploadFolderWebCallAgent().service(null, upload)).getStatus());
			assertEquals(2, m_Uploads.get());

			ODownloadFolderWebCallRequest download = fill(new ODownloadFolderWebCallRequest(), m_Port, "secret", dir.resolve("down"), "/site");
			assertEquals("SUCCESS", ((ODownloadFolderWebCallReply) new ODownloadFolderWebCallAgent().service(null, download)).getStatus());
			assertEquals("alpha", Files.readString(dir.resolve("down/a.txt")));
			assertEquals("beta", Files.readString(dir.resolve("down/sub/b.txt")));
		} finally {
			OServer.g_SystemDir = systemdir;
		}
	}

	@Test
	public void aWrongPasswordAnswersFailWithTheServersMessage() throws Exception
	{
		Files.writeString(Files.createDirectories(dir.resolve("up")).resolve("a.txt"), "alpha");
		OUploadFolderWebCallRequest request = fill(new OUploadFolderWebCallRequest(), m_Port, "wrong", dir.resolve("up"), "/site");
		OUploadFolderWebCallReply reply = (OUploadFolderWebCallReply) new OUploadFolderWebCallAgent().service(null, request);
		assertEquals("FAIL", reply.getStatus());
		assertTrue(reply.getErrorMessage().startsWith("530 "), reply.getErrorMessage());
		assertEquals(0, m_Uploads.get());
	}
}
