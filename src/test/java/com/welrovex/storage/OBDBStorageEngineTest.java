package com.welrovex.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.client.OTypeCoder;
import com.welrovex.server.OMailServicesTest;
import com.welrovex.tests.RunMain;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OBDBStorageEngineTest
{
	@Test
	public void mainStoresAndReadsBackInTheDeployFolderItRunsIn(@TempDir Path deploy) throws Exception
	{
		Files.createDirectories(deploy.resolve("config"));
		Files.writeString(deploy.resolve("config/bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"data/bdb/\"/></bdb></bravevia>");
		String out = RunMain.run(deploy.toFile(), OBDBStorageEngine.class.getName());
		assertTrue(out.contains("Returned :Sample User One\nReturned :Sample User Two"), out);
		assertTrue(Files.exists(deploy.resolve("data/bdb/00000000.jdb")));
	}

	@Test
	public void aKeyOfOneSegmentIsStoredInRoot() throws Exception
	{
		OMailServicesTest.portal();
		OBDBStorageEngine engine = new OBDBStorageEngine();
		engine.put("/one", OTypeCoder.toBytes("one"));
		assertEquals("one", OTypeCoder.toString(engine.lookup("/one")));
	}
}
