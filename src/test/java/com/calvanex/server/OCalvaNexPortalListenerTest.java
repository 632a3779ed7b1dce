package com.calvanex.server;

import static org.junit.jupiter.api.Assertions.*;

import com.calvanex.deployment.OCalvaNexDeployment;
import com.welrovex.deployment.DeploymentPortal;
import com.zenvavik.deployment.OVMMeshDeployment;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OCalvaNexPortalListenerTest
{
	@TempDir
	Path m_Dir;

	@Test
	public void portalStartsTheDeploymentsWhoseSettingsRoundTrip() throws Exception
	{
		DeploymentPortal portal = new DeploymentPortal(m_Dir);
		portal.config("calvanex", "<calvanex Mode='spot'/>");
		Path in = Files.createDirectories(m_Dir.resolve("in"));
		Path out = Files.createDirectories(m_Dir.resolve("out"));
		Files.writeString(in.resolve("calvanex.xml"), "<calvanex Mode='imported'/>");
		Files.writeString(in.resolve("zenvavik.xml"), "<zenvavik Mesh='vm1'/>");
		portal.start(OCalvaNexPortalListener.class.getName());
		try
		{
			OCalvaNexDeployment calvanex = OCalvaNexDeployment.getInstance();
			assertTrue(calvanex.importSettings(in + "/"));
			assertEquals("<calvanex Mode='imported'/>", Files.readString(portal.m_Deploy.resolve("config/calvanex.xml")));
			assertTrue(calvanex.exportSettings(out + "/"));
			assertEquals("<calvanex Mode='imported'/>", Files.readString(out.resolve("calvanex.xml")));

			OVMMeshDeployment vmmesh = OVMMeshDeployment.getInstance();
			assertTrue(vmmesh.importSettings(in + "/"));
			assertTrue(vmmesh.exportSettings(out + "/"));
			assertEquals("<zenvavik Mesh='vm1'/>", Files.readString(out.resolve("zenvavik.xml")));

			// a folder without the settings file fails and keeps the failure as its status
			assertFalse(calvanex.importSettings(m_Dir.resolve("none") + "/"));
			assertTrue(calvanex.getLastStatusXML().contains("FileNotFoundException"), calvanex.getLastStatusXML());
			assertEquals("<calvanex Mode='imported'/>", Files.readString(portal.m_Deploy.resolve("config/calvanex.xml")));
		}
		finally
		{
			assertFalse(portal.stop().contains("Exception"));
		}
	}
}
