package com.jalladex.webcall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jalladex.builder.OBuilder;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.webcall.OWebCall;
import com.welrovex.xml.XMLCursor;

/** The build-app web call through OWebCall.invoke on a spot portal started in this JVM. */
class OBuildAppWebCallAgentTest {

	/** A builder the call names by class; it counts its builds. */
	public static class Probe extends OBuilder {
		static int g_Builds;

		public Probe(XMLCursor config) {
		}

		@Override
		public void build() {
			g_Builds++;
		}
	}

	@TempDir
	Path dir;

	@Test
	void runsTheNamedBuilderAndAnswersItsStatus() throws Exception {
		Path lanvitec = Files.createDirectories(dir.resolve("lanvitec/config"));
		Files.writeString(lanvitec.resolve("bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\""
				+ dir.resolve("bdb") + "/\"/></bdb></bravevia>");
		String userhome = System.getProperty("user.home");
		Thread portal = new Thread(() -> OPortalXP.main(new String[] { "-welrovex", dir.toString(),
				"-lanvitec", dir.resolve("lanvitec") + "/", "-mode", "spot" }));
		portal.setDaemon(true);
		portal.start();
		try {
			// written once the portal listens; asking for the instance before would make another
			for (int i = 0; i < 200 && !Files.exists(dir.resolve("portal_run.info")); i++)
				Thread.sleep(100);
			System.setProperty("user.home", dir.toString());

			OBuildAppWebCallRequest request = new OBuildAppWebCallRequest();
			request.m_AppBuilderClass = Probe.class.getName();
			OBuildAppWebCallReply reply = (OBuildAppWebCallReply) OWebCall.invoke("com.jalladex.webcall.OBuildAppWebCallAgent", request);
			assertEquals("OK", reply.m_BuildStatus);
			assertNull(reply.m_BuildErrors);
			assertEquals(1, Probe.g_Builds);

			// the builder named after the app: it writes its batch file into a build folder that is not there
			request = new OBuildAppWebCallRequest();
			request.m_App = "EXE";
			reply = (OBuildAppWebCallReply) OWebCall.invoke("com.jalladex.webcall.OBuildAppWebCallAgent", request);
			assertEquals("FAIL", reply.m_BuildStatus);
			assertTrue(reply.m_BuildErrors.contains(dir.resolve("AppData/Local/Syrarel/build/buildl4j_").toString()), reply.m_BuildErrors);
		} finally {
			System.setProperty("user.home", userhome);
			OPortalXP.getInstance().shutDown();
			portal.join(20000);
		}
	}
}
