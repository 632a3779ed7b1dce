package com.welrovex.tests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a program's main in a JVM of its own whose working folder is dir; returns stdout and stderr. */
public class RunMain
{
	public static String run(File dir, String mainClass, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		p.getOutputStream().close();
		byte[] out = p.getInputStream().readAllBytes();
		if (!p.waitFor(30, TimeUnit.SECONDS)) p.destroyForcibly();
		return new String(out, StandardCharsets.UTF_8);
	}
}
