package com.welrovex.sync;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OServer;
import com.welrovex.system.ResourceManager;
import com.welrovex.tests.RunMain;
import com.welrovex.tests.TestOSI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data backups of the portal, OSI archives of a folder, and the diff (OSD) between two of them. */
public class ArchivesTest
{
	@TempDir
	Path m_Dir;

	static List<String> entries(Path zip) throws Exception
	{
		try (ZipFile z = new ZipFile(zip.toFile())) {
			return z.stream().map(e -> e.getName()).sorted().toList();
		}
	}

	@Test
	public void backupDataWritesAZipThatRestoreDataPutsBack() throws Exception
	{
		Files.createDirectories(m_Dir.resolve("spot/data/sub"));
		Files.createDirectories(m_Dir.resolve("deploy/config"));
		Files.writeString(m_Dir.resolve("deploy/config/bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"bdb/\"/></bdb></bravevia>");
		Files.writeString(m_Dir.resolve("spot/data/a.txt"), "one");
		Files.writeString(m_Dir.resolve("spot/data/sub/b.txt"), "two");
		// the system folder as the launcher gives it, relative and ending in "/"
		RunMain.run(m_Dir.toFile(), OPortalXP.class.getName(), "-welrovex", "spot/", "-lanvitec", "deploy/", "-backupdata");
		Path zip;
		try (var backups = Files.list(m_Dir.resolve("spot/backup"))) {
			zip = backups.filter(p -> p.getFileName().toString().startsWith("fb_data_")).findFirst().orElseThrow();
		}
		assertEquals(List.of("a.txt", "sub/b.txt"), entries(zip));

		Files.writeString(m_Dir.resolve("spot/data/sub/b.txt"), "changed");
		Files.delete(m_Dir.resolve("spot/data/a.txt"));
		RunMain.run(m_Dir.toFile(), OPortalXP.class.getName(), "-welrovex", "spot/", "-lanvitec", "deploy/", "-restoredata");
		assertEquals("one", Files.readString(m_Dir.resolve("spot/data/a.txt")));
		assertEquals("two", Files.readString(m_Dir.resolve("spot/data/sub/b.txt")));
	}

	@Test
	public void testOSIZipsTheFolderItIsGiven() throws Exception
	{
		Files.createDirectories(m_Dir.resolve("src/sub"));
		Files.writeString(m_Dir.resolve("src/a.txt"), "a");
		Files.writeString(m_Dir.resolve("src/sub/b.txt"), "b");
		String out = RunMain.run(m_Dir.toFile(), TestOSI.class.getName(), "out.zip", "src/");
		assertTrue(out.contains("Created osi:out.zip"), out);
		assertEquals(List.of("a.txt", "sub/b.txt"), entries(m_Dir.resolve("out.zip")));
	}

	static void write(Path file, String text, long time) throws Exception
	{
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
		Files.setLastModifiedTime(file, FileTime.fromMillis(time));
	}

	@Test
	public void diffOfTwoPackagesBringsTheOlderOneUpToDate() throws Exception
	{
		OServer.g_SystemDir = m_Dir.toString();
		ResourceManager.g_TempRsrcDir = m_Dir.resolve("temp").toString();
		long hour_ago = System.currentTimeMillis() - 3600000;
		write(m_Dir.resolve("v1/apps/a.txt"), "old a", hour_ago);
		write(m_Dir.resolve("v1/apps/b.txt"), "same b", hour_ago);
		write(m_Dir.resolve("v2/apps/a.txt"), "new a", System.currentTimeMillis());
		write(m_Dir.resolve("v2/apps/b.txt"), "same b", hour_ago);
		OUpdateManager manager = new OUpdateManager();
		ArrayList<String> scopes = new ArrayList<String>(List.of("apps/"));
		manager.createOSI(m_Dir + "/osi_1.zip", m_Dir + "/v1/", scopes, new ArrayList());
		manager.createOSI(m_Dir + "/osi_2.zip", m_Dir + "/v2/", scopes, new ArrayList());
		manager.createOSDForOSIs(m_Dir + "/osd_1_2.zip", m_Dir + "/osi_1.zip", m_Dir + "/osi_2.zip", scopes, new ArrayList());

		Files.createDirectories(m_Dir.resolve("out"));
		manager.applyOSD(m_Dir + "/osd_1_2.zip", m_Dir + "/osi_1.zip", m_Dir + "/out/");
		assertEquals("new a", Files.readString(m_Dir.resolve("out/apps/a.txt")));
		assertFalse(Files.exists(m_Dir.resolve("out/apps/b.txt")));

		// an edit ten seconds after the archived time is a change too
		write(m_Dir.resolve("v1/apps/b.txt"), "edited b", hour_ago + 10000);
		manager.createOSD(m_Dir + "/osd_1_3.zip", m_Dir + "/osi_1.zip", m_Dir + "/v1/", scopes, new ArrayList());
		manager.applyOSD(m_Dir + "/osd_1_3.zip", m_Dir + "/osi_1.zip", m_Dir + "/out3/");
		assertEquals("edited b", Files.readString(m_Dir.resolve("out3/apps/b.txt")));
	}
}
