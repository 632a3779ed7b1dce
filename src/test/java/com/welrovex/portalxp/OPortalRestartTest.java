package com.welrovex.portalxp;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.tests.Programs;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OShell?op=restart: the portal stops and starts again from a copy of its jar, in a process of its own. */
public class OPortalRestartTest
{
	@TempDir
	Path m_Dir;
	Programs m_Programs = new Programs();

	@AfterEach
	void stop() throws Exception
	{
		m_Programs.stopAll();
		// the restarted portal is no child of this JVM
		ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(m_Dir.toString())).forEach(ProcessHandle::destroy);
	}

	static int port(CharSequence out)
	{
		Matcher m = Pattern.compile("Registered at :localhost:(\\d+)").matcher(out);
		assertTrue(m.find(), out.toString());
		return Integer.parseInt(m.group(1));
	}

	static String get(int port, String page) throws Exception
	{
		return new String(new URL("http://127.0.0.1:" + port + "/~0.0.0/webhost/" + page).openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void restartedPortalComesBackWithItsDeployFolderDomainAndStorage() throws Exception
	{
		Path spot = m_Dir.resolve("spot");
		Path jar = spot.resolve("rsrc/protected/welrovex/welrovex.jar");
		Files.createDirectories(jar.getParent());
		// the portal's jar: the classes of this build, by its class path
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
				.map(e -> new File(e).toURI().toString()).collect(Collectors.joining(" ")));
		new JarOutputStream(Files.newOutputStream(jar), manifest).close();
		String deploy = OPortalXPTest.deployDir(m_Dir) + "/";
		StringBuffer out = m_Programs.start(m_Dir, "com.welrovex.portalxp.OPortalXP", "-welrovex", spot.toString(), "-lanvitec", deploy,
				"-spotid", "r.spot", "-domain", "local:localhost");
		Programs.waitFor(out, "Registered at");
		int port = port(out);
		get(port, "com.welrovex.security.OLoginManagerPage?op=uploadUserInfo&user=u1&info=kept");

		get(port, "com.welrovex.portalxp.OShell?op=restart");
		Path restarted = spot.resolve("welrovex_normal.out");
		for (int i = 0; i < 300 && !(Files.exists(restarted) && Files.readString(restarted).contains("Registered at")); i++)
			Thread.sleep(100);
		assertTrue(Files.exists(restarted), out.toString());
		int newport = port(Files.readString(restarted));
		assertEquals("kept", get(newport, "com.welrovex.security.OLoginManagerPage?op=downloadUserInfo&user=u1"));
		get(newport, "com.welrovex.portalxp.OShell?op=shutdown");
	}
}
