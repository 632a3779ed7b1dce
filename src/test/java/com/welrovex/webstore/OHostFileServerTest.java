package com.welrovex.webstore;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.tests.RunMain;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OHostFileServerTest
{
	@Test
	public void mainComparesTheTwoDocumentsOfTheLocalFolder(@TempDir Path dir) throws Exception
	{
		Path folder = Files.createDirectories(dir.resolve("c:/flex201_documentation/fds2javadoc"));
		Files.write(folder.resolve("a.bin"), new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'c', 'a', 'f', (byte) 0xC3, (byte) 0xA9, '\r', '\n' });
		Files.copy(folder.resolve("a.bin"), folder.resolve("b.bin"));
		assertTrue(RunMain.run(dir.toFile(), "com.welrovex.webstore.OHostFileServer").endsWith("13\n10\n"));
		Files.write(folder.resolve("b.bin"), new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'c', 'a', 'f', 'e', '\r', '\n' });
		assertTrue(RunMain.run(dir.toFile(), "com.welrovex.webstore.OHostFileServer").endsWith("WRONG4\n"));
	}

	@Test
	public void savingALoadedDocumentKeepsItsBytes(@TempDir Path dir) throws Exception
	{
		OHostFileServer server = new OHostFileServer();
		server.m_LocalPath = dir + "/";
		byte[][] files = { { 'c', 'a', 'f', (byte) 0xE9 }, { (byte) 0xFF, (byte) 0xFE, 'c', 0, (byte) 0xE9, 0 } };
		for (byte[] bytes : files)
		{
			Files.write(dir.resolve("a.txt"), bytes);
			server.saveDocumentAsText(null, "", "/a.txt", server.loadDocumentAsText(null, "", "/a.txt"));
			assertArrayEquals(bytes, Files.readAllBytes(dir.resolve("a.txt")));
		}
	}
}
