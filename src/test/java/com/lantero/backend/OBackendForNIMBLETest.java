package com.lantero.backend;

import static org.junit.jupiter.api.Assertions.*;

import com.lantero.nimble.ONIMBLECallTransformer;
import com.lantero.nimble.ONIMBLEReader;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OBackendForNIMBLETest
{
	@Test
	public void emitsMacrosThatNameTheCallee(@TempDir Path dir) throws Exception
	{
		Path file = dir.resolve("p.xml");
		Files.writeString(file, "<program><struct/>"
			+ "<function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"main\" throws=\"false\"><struct/>"
			+ "<label id=\"1\"/><eval function=\"twice\"><literal rep=\"int\" value=\"3\"/></eval>"
			+ "<call function=\"fetch\"><literal rep=\"int\" value=\"5\"/></call><goto label=\"1\"/>"
			+ "<return><literal rep=\"int\" value=\"0\"/></return></function>"
			+ "<function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"twice\" throws=\"false\"><struct/></function>"
			+ "<function returnclass=\"\" returnrep=\"long\" returndim=\"0\" name=\"fetch\" throws=\"true\" external=\"service\"><struct/></function>"
			+ "</program>");
		OBackendForNIMBLE backend = new OBackendForNIMBLE();
		StringWriter out = new StringWriter();
		backend.m_Writer = out;
		backend.define_Program(new ONIMBLEReader().readNIMBLE(file.toString()));
		String text = out.toString();
		assertTrue(text.contains("@FunctionID(fetch,2)\r\n"), text);
		assertTrue(text.contains("@FunctionBodyHeader(main)\r\n@Label(1)\r\n@Eval(twice,(@Literal(3)))\r\n"
			+ "@Call(fetch,(@Literal(5)),0)\r\n@AfterCall_ulong()\r\n@Goto(1)\r\n@ReturnEval_uint(@Literal(0))\r\n"), text);
	}

	@Test
	public void mutualRecursionRunsFromTheReaderThroughTheCallTransformerToTheEnd(@TempDir Path dir) throws Exception
	{
		Path file = dir.resolve("p.xml");
		Files.writeString(file, "<program><struct/>"
			+ "<function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"main\" throws=\"false\"><struct/>"
			+ "<eval function=\"even\"><literal rep=\"int\" value=\"4\"/></eval><return/></function>"
			+ "<function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"even\" throws=\"false\"><struct/>"
			+ "<eval function=\"odd\"><literal rep=\"int\" value=\"3\"/></eval><return/></function>"
			+ "<function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"odd\" throws=\"false\"><struct/>"
			+ "<eval function=\"even\"><literal rep=\"int\" value=\"2\"/></eval><return><literal rep=\"int\" value=\"1\"/></return></function>"
			+ "</program>");
		OBackendForNIMBLE backend = new OBackendForNIMBLE();
		StringWriter out = new StringWriter();
		backend.m_Writer = out;
		backend.define_Program(new ONIMBLECallTransformer().applyTransform(new ONIMBLEReader().readNIMBLE(file.toString())));
		String text = out.toString();
		assertTrue(text.contains("@DispatchID(d0,0)\r\n"), text);
		assertTrue(text.contains("@DispatchDefineFunction(even)\r\n@DispatchDefineFunction(odd)\r\n"), text);
		assertTrue(text.contains("@ReturnEval_uint()\r\n"), text);
	}
}
