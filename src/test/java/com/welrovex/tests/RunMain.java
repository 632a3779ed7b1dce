package com.welrovex.tests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

/** Runs a program's main in a JVM of its own whose working folder is dir, its output going to dir/out.txt. */
public class RunMain
{
	/** Starts the program; cmd is the command before the JVM's own ("xvfb-run", ...), jvmArgs go before the class path. */
	public static Process start(File dir, List<String> cmd, List<String> jvmArgs, String mainClass, String... args) throws Exception
	{
		List<String> line = new ArrayList<String>(cmd);
		line.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		line.addAll(jvmArgs);
		line.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), mainClass));
		line.addAll(Arrays.asList(args));
		return new ProcessBuilder(line).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
	}

	/** Ends the program and all it started. */
	public static void stop(Process p) throws Exception
	{
		List<ProcessHandle> all = new ArrayList<ProcessHandle>(p.descendants().collect(Collectors.toList()));
		all.add(p.toHandle());
		for (ProcessHandle h : all) h.destroy();
		for (ProcessHandle h : all)
			try { h.onExit().get(5, TimeUnit.SECONDS); } catch (TimeoutException e) { h.destroyForcibly(); }
	}

	/** Runs the program to its end and returns what it printed. */
	public static String run(File dir, String mainClass, String... args) throws Exception
	{
		Process p = start(dir, List.of(), List.of(), mainClass, args);
		if (!p.waitFor(30, TimeUnit.SECONDS)) stop(p);
		return Files.readString(new File(dir, "out.txt").toPath(), StandardCharsets.UTF_8);
	}

	/** Waits up to ms for the condition. */
	public static boolean await(long ms, java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); Thread.sleep(100))
			if (System.currentTimeMillis() > end) return false;
		return true;
	}
}
