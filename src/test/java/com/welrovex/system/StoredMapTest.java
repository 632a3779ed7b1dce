package com.welrovex.system;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.Test;

public class StoredMapTest
{
	@Test
	public void findsEveryKeyAfterReopening() throws Exception
	{
		ResourceManager.g_RsrcDir = Files.createTempDirectory("rsrc").toString();
		String dir = "/storedmap" + System.nanoTime() + "/";
		Random random = new Random(7);
		String[] keys = new String[3000];
		StoredMap map = new StoredMap(dir, StoredArray.STRINGMAP);
		for (int i = 0; i < keys.length; i++)
		{
			keys[i] = "k" + random.nextInt(1000000) + "_" + i;
			map.quickPut(keys[i], i);
		}
		map.flush();

		StoredMap reopened = new StoredMap(dir, StoredArray.STRINGMAP);
		int lost = 0;
		for (int i = 0; i < keys.length; i++)
			if (reopened.lookup(keys[i]) != i) lost++;
		assertEquals(0, lost);
	}
}
