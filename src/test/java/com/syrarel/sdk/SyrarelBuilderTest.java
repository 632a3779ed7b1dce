package com.syrarel.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyrarelBuilderTest {

	@TempDir
	Path dir;

	private Path write(String path, String text) throws Exception {
		Path file = dir.resolve(path);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	/** A library jar holding u.U, in a subfolder of the builder's LibDir. */
	private void makeLibrary(Path jar) throws Exception {
		Path src = write("usrc/u/U.java", "package u; public class U { public static int n() { return 42; } }");
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("usrc").toString(), src.toString());
		Files.createDirectories(jar.getParent());
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("u/U.class"));
			out.write(Files.readAllBytes(dir.resolve("usrc/u/U.class")));
		}
	}

	@Test
	void jarBuilderCompilesTheSourceTreeWithEcjAgainstItsImportsAndHandsOverToJar() throws Exception {
		Path lib = Files.createDirectories(dir.resolve("lib"));
		Files.copy(Path.of("target/ecj/ecj-4.5.2.jar"), lib.resolve("ecj-4.5.2.jar"));
		makeLibrary(lib.resolve("sub/util.jar"));
		write("src/p/A.java", "package p; public class A { int n = u.U.n() + p.q.B.m(); }");
		write("src/p/q/B.java", "package p.q; public class B { public static int m() { return 1; } }");
		Path config = write("SyrarelBuilder.xml", "<SyrarelBuilder>\n"
				+ "  <OJARBuilder SrcDir=\"" + dir.resolve("src") + "\" UserHome=\"" + dir + "\" LibDir=\"" + lib
				+ "\" OutputJAR=\"Hello.jar\" MainClass=\"p.A\">\n"
				+ "    <Import JAR=\"util.jar\"/>\n"
				+ "  </OJARBuilder>\n"
				+ "</SyrarelBuilder>\n");

		SyrarelBuilder builder = new SyrarelBuilder(config.toString());
		assertEquals(1, builder.m_Builders.size());
		builder.build();

		Path classes = dir.resolve("AppData/Local/Syrarel/build/Hello.jar.classes");
		assertTrue(Files.exists(classes.resolve("p/A.class")));
		assertTrue(Files.exists(classes.resolve("p/q/B.class")));
		List<String> listed = Files.readAllLines(classes.resolve("allclasses_Hello.jar.txt"));
		assertEquals(2, listed.size(), listed.toString());
		assertEquals("Main-Class: p.A", Files.readAllLines(classes.resolve("Hello.mf")).get(1));
		// packing and copying are a Windows batch file's steps
		assertTrue(Files.readString(classes.resolve("buildjar_Hello.jar.bat")).contains("cmf Hello.mf Hello.jar @allclasses_Hello.jar.txt"));
	}

	@Test
	void configWithAStrayEndTagIsRejected() throws Exception {
		Path config = write("Bad.xml", "<SyrarelBuilder><OJARBuilder OutputJAR=\"Bad.jar\"/></SyrarelBuilder></OJARBuilder>");
		assertThrows(Exception.class, () -> new SyrarelBuilder(config.toString()));
	}
}
