package com.welrovex.portalxp;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OSHTest
{
	static String run(OSH sh) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sh.m_Out = new PrintStream(out, true, "UTF-8");
		sh.run();
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void batchFileMakesAFolderCopiesListsEchoesAndRejectsUnknownCommands(@TempDir Path dir) throws Exception
	{
		Files.writeString(dir.resolve("a.txt"), "hello");
		Path batch = dir.resolve("make.osh");
		Files.writeString(batch, "md " + dir + "/sub\n"
				+ "copy " + dir + "/a.txt " + dir + "/sub/b.txt\n"
				+ "cd " + dir + "/sub\n"
				+ "dir\n"
				+ "echo $-name$\n"
				+ "frob x\n");
		String out = run(new OSH(new String[] { batch.toString(), "-name", "world" }));
		assertEquals("hello", Files.readString(dir.resolve("sub/b.txt")));
		assertTrue(out.contains(" b.txt\n") && out.contains(" 1 file 5 bytes"), out);
		assertTrue(out.contains("\nworld\n") && !out.contains("echo"), out);
		assertTrue(out.endsWith("Unknown command: frob\n"), out);
	}

	@Test
	public void bootModeRunsTheDownloadedScript(@TempDir Path dir) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/boot.osh", ex -> {
			byte[] script = ("md " + dir + "/booted\nexit\necho never\n").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, script.length);
			ex.getResponseBody().write(script);
			ex.close();
		});
		server.start();
		try {
			String out = run(new OSH(new String[] { "-boot", "http://127.0.0.1:" + server.getAddress().getPort() + "/boot.osh" }));
			assertTrue(Files.isDirectory(dir.resolve("booted")));
			assertFalse(out.contains("never"), out);
		} finally {
			server.stop(0);
		}
	}
}
