package com.welrovex.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Programs started from their mains in JVMs of their own, their output collected, and stopped together. */
public class Programs
{
	List<Process> m_Processes = new ArrayList<Process>();

	/** Starts mainClass in dir with the JVM options and arguments in args (options first); returns its output so far. */
	public StringBuffer start(Path dir, String... args) throws Exception
	{
		return startIn(new ArrayList<String>(), dir, args);
	}

	/** Like start, with the java command run by the command prefix (e.g. ip netns exec NAME). */
	public StringBuffer startIn(List<String> prefix, Path dir, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(prefix);
		cmd.addAll(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		m_Processes.add(p);
		StringBuffer out = new StringBuffer();
		Thread reader = new Thread(() -> {
			try (InputStream in = p.getInputStream())
			{
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					out.append(new String(buf, 0, n, StandardCharsets.UTF_8));
			}
			catch (Exception e)
			{
			}
		});
		reader.setDaemon(true);
		reader.start();
		return out;
	}

	/** Waits up to 30 s for text in out. */
	public static void waitFor(StringBuffer out, String text) throws Exception
	{
		for (int i = 0; i < 300 && out.indexOf(text) == -1; i++)
			Thread.sleep(100);
		assertTrue(out.indexOf(text) != -1, "no '" + text + "' in:\n" + out);
	}

	/** Waits until the spot portal whose output is out has set up its applications; returns its address 127.0.0.1:port. */
	public static String spotAddress(StringBuffer out) throws Exception
	{
		waitFor(out, "Writing portal_run");
		return "127.0.0.1:" + out.substring(out.indexOf("Listening at ") + 13).split("\\s")[0];
	}

	public void stopAll() throws Exception
	{
		for (Process p : m_Processes)
		{
			p.destroy();
			p.waitFor();
		}
		m_Processes.clear();
	}
}
