package com.brabelia.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OQABenchTest {

	static final String PROBE = "import com.brabelia.test.*;\n"
			+ "public class Probe implements ITest {\n"
			+ "  public String getName() { return \"Probe\"; }\n"
			+ "  public OTestStatus runTest() {\n"
			+ "    OTestStatus s = new OTestStatus(); s.setTestName(getName());\n"
			+ "    s.setTestStatus(ETestStatus.PASSED); return s;\n"
			+ "  }\n"
			+ "}\n";

	@TempDir
	Path dir;

	/** Starts the bench on the folder (its loop runs on a daemon thread) and returns what it prints within 20 s or until expected shows. */
	private String runBench(String expected) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			OQABench bench = new OQABench();
			bench.setTestFolderPath(dir.toString() + "/");
			Thread loop = new Thread(() -> {
				try {
					bench.runTests();
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			});
			loop.setDaemon(true);
			loop.start();
			for (int i = 0; i < 200 && !buf.toString().contains(expected); i++)
				Thread.sleep(100);
			assertTrue(loop.isAlive(), buf.toString());
			return buf.toString();
		} finally {
			System.setOut(out);
		}
	}

	@Test
	void compilesAgainstItsClassPathRunsTheTestAndPrintsItsStatus() throws Exception {
		Files.writeString(dir.resolve("Probe.java"), PROBE);
		String printed = runBench("Probe: PASSED");
		assertTrue(printed.contains("Build successful"), printed);
		assertTrue(printed.contains("Probe: PASSED"), printed);
	}

	@Test
	void folderWithNoSourceStillRunsItsClassFiles() throws Exception {
		Path src = Files.createDirectory(dir.resolve("src"));
		Files.writeString(src.resolve("Probe.java"), PROBE);
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
				"-d", dir.toString(), src.resolve("Probe.java").toString());
		String printed = runBench("Probe: PASSED");
		assertTrue(printed.contains("Probe: PASSED"), printed);
	}

	@Test
	void aHelperClassWithoutPublicConstructorIsSkippedAndTheBenchGoesOn() throws Exception {
		Files.writeString(dir.resolve("Probe.java"), PROBE + "class Helper { private Helper() { } }\n");
		String printed = runBench("Skipping Helper");
		assertTrue(printed.contains("Skipping Helper"), printed);
	}
}
