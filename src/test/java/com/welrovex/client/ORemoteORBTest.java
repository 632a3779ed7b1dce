package com.welrovex.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import desktophost.ODesktopHost;

@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class ORemoteORBTest
{
	@TempDir
	Path m_Root;
	Socket m_HostSocket;
	ORemoteORB m_ORB;

	/** Scriptable object handed to the host; its methods are called back by scripts. */
	public static class Counter
	{
		public int base;
		public Counter(int base) { this.base = base; }
		public int add(int a, int b) { return base + a + b; }
		public String greet(String who) { return "Hello " + who; }
		public Counter twin() { return new Counter(base * 10); }
	}

	@BeforeEach
	public void connectHost() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			m_HostSocket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			Thread host = new Thread(() -> {
				try { new ODesktopHost(m_HostSocket, m_Root.toFile()).serve(); }
				catch (Exception e) { }
			});
			host.setDaemon(true);
			host.start();
			m_ORB = new ORemoteORB(server.accept());
			m_ORB.initSession();
		}
	}

	@AfterEach
	public void close() throws Exception
	{
		m_ORB.m_Socket.close();
		m_HostSocket.close();
	}

	@Test
	public void detectJavaHomeReturnsTheHostsAnswer() throws Exception
	{
		assertEquals(System.getProperty("java.home"), m_ORB.getRegistryManager().detectJavaHome());
	}

	@Test
	public void fileManagerListsLoadsCopiesAndDeletesHostFiles() throws Exception
	{
		Files.createDirectories(m_Root.resolve("C/data/sub"));
		Files.write(m_Root.resolve("C/data/a.txt"), "alpha".getBytes("UTF-8"));
		OFileManager files = m_ORB.getFileManager();

		assertArrayEquals(new String[] {"C:\\"}, files.listDrives());
		assertArrayEquals(new String[] {"C:\\data\\sub"}, files.listFolders("C:\\data"));
		assertArrayEquals(new String[] {"C:\\data\\a.txt"}, files.listFiles("C:\\data\\"));
		assertArrayEquals(new String[] {"C:\\data\\a.txt", "C:\\data\\sub"}, files.listFoldersAndFiles("C:\\data"));
		assertEquals("alpha", new String(files.loadFile("C:\\data\\a.txt"), "UTF-8"));
		assertTrue(files.canWriteFile("C:\\data\\new.txt"));

		files.copyFile("C:\\data\\a.txt", "C:\\data\\sub\\b.txt");
		assertEquals("alpha", new String(files.loadFile("C:\\data\\sub\\b.txt"), "UTF-8"));

		String temp = files.getTempFilename("doc");
		assertTrue(temp.startsWith("C:\\Temp\\") && temp.endsWith(".doc"), temp);
		files.copyFile("C:\\data\\a.txt", temp);
		files.deleteTempFile(temp);
		assertArrayEquals(new String[0], files.listFiles("C:\\Temp"));

		ORequestBrokerException e = assertThrows(ORequestBrokerException.class, () -> files.loadFile("C:\\data\\missing.txt"));
		assertEquals(0x80070002, e.m_Status);
	}

	@Test
	public void scriptsCallBackTheObjectsAdded() throws Exception
	{
		OScriptingClient script = m_ORB.getScriptingClient();
		script.beginSession();
		script.addObject("calc", new Counter(100));
		script.addCode("function twice(x) { return calc.add(x, x); }");
		script.execStatement("var r = twice(4);");
		assertEquals(108, script.eval("r").m_Value);
		assertEquals("Hello Ann", script.eval("calc.greet('Ann')").m_Value);
		// A second object of a class already sent goes by its type id alone.
		assertEquals(1002, script.eval("calc.twin().add(1, 1)").m_Value);

		ORequestBrokerException e = assertThrows(ORequestBrokerException.class, () -> script.eval("calc.nosuch()"));
		assertEquals(0x80020009, e.m_Status);
		script.endSession();
	}

	@Test
	public void aScriptLongerThanTheRequestBufferRuns() throws Exception
	{
		OScriptingClient script = m_ORB.getScriptingClient();
		script.beginSession();
		script.execStatement("var s = '" + "x".repeat(300) + "';");
		assertEquals(300, script.eval("s.length").m_Value);
		script.endSession();
	}

	@Test
	public void aHostTheDesktopDoesNotServeComesBackAsAnError() throws Exception
	{
		ORequestBrokerException e = assertThrows(ORequestBrokerException.class, () -> m_ORB.getNATManager().method1());
		assertEquals(0x80040154, e.m_Status);
		// The connection goes on serving.
		assertEquals(System.getProperty("java.home"), m_ORB.getRegistryManager().detectJavaHome());
	}
}
