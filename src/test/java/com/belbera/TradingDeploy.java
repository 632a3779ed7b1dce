package com.belbera;

import com.belbera.rawtape.IRawTapeWriter;
import com.welrovex.server.OServer;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One deploy folder for the trading tests, made once per run and set as the portal's deploy
 * folder: pelmevik.xml with a catalog (NASDAQ, id 1: INTC 1, GOOG 2; GLOBEX, id 2: ES 1),
 * activetick_datasource.xml and iqfeed_datasource.xml (on the ports the build gives the IQConnect
 * stand-in) with their scan files, and belbera.xml with a counter source on channel 0. Tape
 * collects what a source writes.
 */
public class TradingDeploy
{
	static File g_Dir;

	public static class Tape implements IRawTapeWriter
	{
		public List<Long> m_Ticks = new ArrayList<Long>();
		public synchronized void writeTick(long tick) { m_Ticks.add(tick); }
		public void shutDown() { }

		public synchronized List<Integer> values(int field, int tradable)
		{
			List<Integer> values = new ArrayList<Integer>();
			for (long tick : m_Ticks)
				if ((tick >>> 56) == field && ((tick >> 32) & 0xFFFFFF) == tradable) values.add((int) tick);
			return values;
		}
	}

	public static synchronized String use() throws Exception
	{
		if (g_Dir == null)
		{
			File dir = Files.createTempDirectory("deploy").toFile();
			String d = dir.getPath() + "/";
			new File(d + "config").mkdirs();
			new File(d + "catalog").mkdirs();
			new File(d + "tape0").mkdirs();
			write(d + "config/pelmevik.xml", "<pelmevik><catalog path='" + d + "catalog/'/></pelmevik>");
			write(d + "catalog/Exchanges.xml", "<OExchangeList><Exchange Symbol='NASDAQ' ID='1' CurrencyID='1' TimeZone='NEWYORK'/>"
				+ "<Exchange Symbol='GLOBEX' ID='2' CurrencyID='1' TimeZone='NEWYORK'/></OExchangeList>");
			write(d + "catalog/GLOBEX.xml", "<OTradableList><Tradable Symbol='ES' ID='1' Name='E-mini' Multiplier='1000'/></OTradableList>");
			write(d + "catalog/NASDAQ.xml", "<OTradableList><Tradable Symbol='INTC' ID='1' Name='Intel' Multiplier='1000'/>"
				+ "<Tradable Symbol='GOOG' ID='2' Name='Google' Multiplier='1000'/></OTradableList>");
			write(d + "at_scan.xml", "<Scan><Tradable Exchange='NASDAQ' Symbol='INTC' VENDOR_Symbol='INTC'/>"
				+ "<Tradable Exchange='NASDAQ' Symbol='GOOG' VENDOR_Symbol='GOOG'/></Scan>");
			write(d + "config/activetick_datasource.xml", "<activetick_datasource><connection serverhost='127.0.0.1' serverport='4443'"
				+ " apiuserid='0123456789abcdef0123456789abcdef' userid='trader' password='secret'/>"
				+ "<scanfile name='" + d + "at_scan.xml'/><trace level='INFO'/></activetick_datasource>");
			write(d + "iq_scan.xml", "<Scan><Tradable Exchange='GLOBEX' Symbol='ES' VENDOR_Symbol='@ESZ11'/>"
				+ "<Tradable Exchange='NASDAQ' Symbol='INTC' VENDOR_Symbol='INTC'/><Tradable Exchange='NASDAQ' Symbol='GOOG' VENDOR_Symbol='goog'/></Scan>");
			write(d + "config/iqfeed_datasource.xml", "<iqfeed_datasource><connection productid='TEST' version='1' userid='trader' password='secret'"
				+ " adminport='" + System.getenv("IQCONNECT_ADMIN_PORT") + "' level1port='" + System.getenv("IQCONNECT_LEVEL1_PORT")
				+ "' level2port='0' lookupport='" + System.getenv("IQCONNECT_LOOKUP_PORT") + "'/>"
				+ "<scanfile name='" + d + "iq_scan.xml'/><trace level='INFO'/></iqfeed_datasource>");
			write(d + "config/belbera.xml", "<belbera Stage='1' DirectoryIP='127.0.0.1:1' ID='b1'><Sources>"
				+ "<Source Type='IRawTapeSource' ChannelID='0' Path='" + d + "tape0/' Class='com.belbera.tests.ODummyRawTapeSource'/>"
				+ "</Sources></belbera>");
			g_Dir = dir;
		}
		OServer.g_DeployDir = g_Dir.getPath() + "/";
		return OServer.g_DeployDir;
	}

	static void write(String file, String text) throws Exception
	{
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
