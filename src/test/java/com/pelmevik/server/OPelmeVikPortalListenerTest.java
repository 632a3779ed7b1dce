package com.pelmevik.server;

import static org.junit.jupiter.api.Assertions.*;

import com.pelmevik.deployment.OPelmeVikDeployment;
import com.welrovex.deployment.DeploymentPortal;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OPelmeVikPortalListenerTest
{
	@TempDir
	Path m_Dir;

	@Test
	public void portalAutostartsTheTraderMachineAtStageOneAndStopsIt() throws Exception
	{
		DeploymentPortal.assumeFree(23470);
		DeploymentPortal portal = new DeploymentPortal(m_Dir);
		Path catalog = Files.createDirectories(m_Dir.resolve("catalog"));
		Files.writeString(catalog.resolve("Exchanges.xml"), "<OExchangeList><Exchange Symbol='NASDAQ' ID='1' CurrencyID='1' TimeZone='NEWYORK'/></OExchangeList>");
		Files.writeString(catalog.resolve("NASDAQ.xml"), "<OTradableList><Tradable Symbol='INTC' ID='1' Name='Intel' Multiplier='1000'/></OTradableList>");
		portal.config("pelmevik", "<pelmevik Stage='1' ID='p1'><catalog path='" + catalog + "/'/></pelmevik>");
		portal.start(OPelmeVikPortalListener.class.getName());
		String log;
		try
		{
			assertEquals(2, OPelmeVikDeployment.getInstance().getStage());
			new Socket("127.0.0.1", 23470).close();
		}
		finally
		{
			log = portal.stop();
		}
		assertFalse(log.contains("Exception"), log);
		assertEquals(1, OPelmeVikDeployment.getInstance().getStage());
	}
}
