package com.welrovex.system;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;

public class CacheManagerTest
{
	@Test
	public void pathsKeepTheirOwnFilesAndFoldersReset() throws Exception
	{
		CacheManager cm = CacheManager.getInstance();
		cm.m_CacheDir = Files.createTempDirectory("cache").toString();
		String one = cm.getCacheFilePath("/a/one.html", "sp");
		String two = cm.getCacheFilePath("/b/two.png", "sp");
		assertNotEquals(one, two);
		assertEquals(one, cm.getCacheFilePath("/a/one.html?x=1", "sp"));
		Files.write(new File(one).toPath(), new byte[] { 1 });
		Files.write(new File(two).toPath(), new byte[] { 2 });

		cm.resetCacheObject("/a/", "sp");
		assertFalse(new File(one).exists());
		assertTrue(new File(two).exists());
	}

	@Test
	public void garbageCollectionVisitsEverySubFolder() throws Exception
	{
		CacheManager cm = CacheManager.getInstance();
		cm.m_CacheDir = Files.createTempDirectory("cache").toString();
		File first = new File(cm.m_CacheDir, "x/f1");
		File second = new File(cm.m_CacheDir, "y/f2");
		first.getParentFile().mkdirs();
		second.getParentFile().mkdirs();
		Files.write(first.toPath(), new byte[] { 1 });
		Files.write(second.toPath(), new byte[] { 2 });

		cm.m_GarbageCollector.collectGarbage(new Date(System.currentTimeMillis() + 1000));
		assertFalse(first.exists());
		assertFalse(second.exists());
	}

	@Test
	public void garbageCollectionLeavesAHeldFile() throws Exception
	{
		CacheManager cm = CacheManager.getInstance();
		cm.m_CacheDir = Files.createTempDirectory("cache").toString();
		String held = cm.getCacheFilePath("/held.html", "sp");
		Files.write(new File(held).toPath(), new byte[] { 1 });
		cm.m_GarbageCollector.hold(held);

		cm.m_GarbageCollector.collectGarbage(new Date(System.currentTimeMillis() + 1000));
		assertTrue(new File(held).exists());
		cm.m_GarbageCollector.unhold(held);
	}
}
