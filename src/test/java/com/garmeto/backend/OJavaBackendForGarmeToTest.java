package com.garmeto.backend;

import static org.junit.jupiter.api.Assertions.*;

import com.garmeto.frontend.OFrontendForGarmeTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OJavaBackendForGarmeToTest
{
	@TempDir
	Path m_Dir;

	// runScript's steps, with the class compiled in the test folder instead of c:\temp
	private void run(String script, Path out) throws Exception
	{
		Path src = m_Dir.resolve("t.ocm");
		Files.writeString(src, script);
		OJavaBackendForGarmeTo backend = new OJavaBackendForGarmeTo();
		backend.m_TempDir = m_Dir.toString();
		backend.generateCode(new OFrontendForGarmeTo().parseScript(src.toString()), out.toString());
		backend.runCode();
	}

	@Test
	public void expandsFunctionsCallsAndFormulas() throws Exception
	{
		Path out = m_Dir.resolve("t.cl");
		run("@function name()\nWorld\n@\n@function greet(who)\nHi @who@\n@\n"
			+ "@function call()\nHello @name() and @greet(Bob)! 2*3=@#(2*3)\n@\n", out);
		assertEquals("Hello World and Hi Bob! 2*3=6.0", Files.readString(out));
	}

	@Test
	public void loopOrderedByItsItemsKeepsItemsThatShareAnOrder() throws Exception
	{
		Path out = m_Dir.resolve("o.cl");
		run("@function items[,]()\nb,a,b\n@\n@function call()\n@foreach x(@items())@orderby k(@x@)[@x@]\n@\n", out);
		assertEquals("[a][b][b]", Files.readString(out));
	}

	@Test
	public void javaCodeThatDoesNotCompileWritesNoOutput() throws Exception
	{
		Path out = m_Dir.resolve("bad.cl");
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try
		{
			assertThrows(IOException.class, () -> run("@java.code\nint x = ;\n@\n@function call()\nx\n@\n", out));
		}
		finally
		{
			System.setOut(stdout);
		}
		assertTrue(captured.toString().contains("Compilation Failed"));
		assertFalse(Files.exists(out));
	}

	@Test
	public void nestedInlineFunctionIsEmitted() throws Exception
	{
		Path out = m_Dir.resolve("n.cl");
		run("@function call()\nA@(B@(C))D\n@\n", out);
		assertEquals("ABCD", Files.readString(out));
	}
}
