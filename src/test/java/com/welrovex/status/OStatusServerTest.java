package com.welrovex.status;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.tests.RunMain;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OStatusServerTest
{
	@Test
	public void eachRunStoresAPowerStatusAndCountsOnFromTheStoredCounters(@TempDir Path dir) throws Exception
	{
		Path config = Files.createDirectories(dir.resolve("c:/lanvitec/config"));
		Files.writeString(config.resolve("bravevia.xml"),
				"<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"" + dir.resolve("bdb") + "/\"/></bdb></bravevia>");
		String first = RunMain.run(dir.toFile(), "com.welrovex.status.OStatusServer");
		assertTrue(first.contains("<m__Description>Power Fail</m__Description>") && first.endsWith("\n1\n"), first);
		String second = RunMain.run(dir.toFile(), "com.welrovex.status.OStatusServer");
		assertTrue(second.contains("Counters string:") && second.contains("POWER:1") && second.endsWith("\n2\n"), second);
	}
}
