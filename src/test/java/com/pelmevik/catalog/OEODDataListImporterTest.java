package com.pelmevik.catalog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.welrovex.server.OServer;

public class OEODDataListImporterTest
{
	static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) { writer.write(text); }
	}

	@Test
	public void buildsTheCatalogThatFindsTheImportedTradables() throws Exception
	{
		String deploydir = OServer.g_DeployDir;
		File dir = Files.createTempDirectory("eod").toFile();
		write(new File(dir, "config/pelmevik.xml"), "<pelmevik><catalog path='" + dir + "/catalog/'/></pelmevik>");
		write(new File(dir, "catalog/EODData/ExchangeList.xml"), "<ArrayOfEXCHANGE>"
			+ "<EXCHANGE Code='NASDAQ' TimeZone='Eastern Standard Time' Currency='USD'/>"
			+ "<EXCHANGE Code='LSE' TimeZone='GMT Standard Time' Currency='GBP'/></ArrayOfEXCHANGE>");
		write(new File(dir, "catalog/EODData/NASDAQ/SymbolList.xml"), "<ArrayOfSYMBOL><SYMBOL Code='AAPL' Name='Apple'/></ArrayOfSYMBOL>");
		write(new File(dir, "catalog/EODData/LSE/SymbolList.xml"), "<ArrayOfSYMBOL><SYMBOL Code='BP' Name='BP'/>"
			+ "<SYMBOL Code='VOD' Name='Vodafone'/></ArrayOfSYMBOL>");
		OServer.g_DeployDir = dir + "/";
		try
		{
			OTradableCatalog.g_Instance = null;
			new OEODDataListImporter().run();
			// a new catalog reads the files the import wrote
			OTradableCatalog.g_Instance = null;
			assertEquals((1 << 16) | 1, OTradableCatalog.getInstance().toTradableID("LSE", "VOD"));
			assertEquals("GMT", OTradableCatalog.getInstance().getExchangeTimeZone("LSE").getTimeZoneID());
		}
		finally
		{
			OTradableCatalog.g_Instance = null;
			OServer.g_DeployDir = deploydir;
		}
	}
}
