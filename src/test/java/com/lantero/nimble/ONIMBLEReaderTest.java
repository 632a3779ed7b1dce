package com.lantero.nimble;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ONIMBLEReaderTest
{
	private static final String STRUCT = "<struct><field class=\"\" rep=\"int\" dim=\"0\" store=\"stack_uint\" name=\"n\"/></struct><arg field=\"n\"/>";
	private static final String PROGRAM = "<program><struct><field class=\"G\" rep=\"int\" dim=\"0\" store=\"heap_uint\" name=\"g\"/></struct>"
		+ "<function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"main\" throws=\"false\">" + STRUCT
		+ "<label id=\"1\"/><eval function=\"even\"><get field=\"n\"/></eval><call function=\"fetch\"><literal rep=\"int\" value=\"a&lt;b &amp; &quot;c&quot;\"/></call>"
		+ "<if then=\"2\" else=\"3\"><get field=\"n\"/></if><label id=\"2\"/><goto label=\"1\"/><label id=\"3\"/><return><get field=\"n\"/></return></function>"
		+ "<function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"even\" throws=\"false\">" + STRUCT
		+ "<eval function=\"odd\"><get field=\"n\"/></eval><set field=\"n\"><literal rep=\"int\" value=\"1\"/></set></function>"
		+ "<function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"odd\" throws=\"false\">" + STRUCT
		+ "<label id=\"4\"/><eval function=\"even\" dispatch=\"d\"><get field=\"n\"/></eval><return/></function>"
		+ "<function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"fetch\" throws=\"true\" external=\"service\"><struct/>"
		+ "<try else=\"7\"/><catch class=\"E\" then=\"8\"><from label=\"6\"/></catch><rethrow/></function>"
		+ "<function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"count\" throws=\"false\"><struct/><eval function=\"count\"/></function>"
		+ "</program>";

	@TempDir
	Path m_Dir;

	private OProgram read(String text) throws Exception
	{
		Path file = Files.createTempFile(m_Dir, "p", ".xml");
		Files.writeString(file, text);
		return new ONIMBLEReader().readNIMBLE(file.toString());
	}

	private static String write(OProgram program) throws Exception
	{
		ONIMBLEWriter writer = new ONIMBLEWriter();
		StringWriter text = new StringWriter();
		writer.m_Writer = text;
		writer.writeProgram(program);
		return text.toString();
	}

	@Test
	public void programReadWrittenAndReadAgainIsEqual() throws Exception
	{
		OProgram program = read(PROGRAM);
		ArrayList<OExp> exps = program.m_Functions.get(0).m_Exps;
		assertEquals(8, exps.size());
		assertEquals(1, ((OGoto)exps.get(5)).m_Label);
		assertEquals("n", ((OGet)((OReturn)exps.get(7)).m_ValueExp).m_FieldExp.m_CompactForm);
		assertEquals(6, ((OCatch)program.m_Functions.get(3).m_Exps.get(1)).m_From.get(0).m_Label);
		assertNull(((OEval)exps.get(1)).m_Dispatch);
		assertEquals("a<b & \"c\"", ((OLiteral)((OCall)exps.get(2)).m_ArgExps.get(0)).m_Value);

		String text = write(program);
		assertTrue(text.contains("<goto label=\"1\"/>") && text.contains("<eval function=\"even\" dispatch=\"d\">"), text);
		assertEquals(text, write(read(text)));
	}

	@Test
	public void callTransformerMovesLoopsAndBlockingCallersIntoDispatches() throws Exception
	{
		OProgram input = read(PROGRAM);
		OProgram output = new ONIMBLECallTransformer().applyTransform(input);

		// fetch neither loops nor calls a service: it stays a plain function
		assertEquals(1, output.m_Functions.size());
		assertSame(input.m_Functions.get(3), output.m_Functions.get(0));
		assertEquals(3, output.m_Dispatches.size());

		// main calls the service fetch, so it blocks; later calls get the lower new labels
		OFunction main = output.m_Dispatches.get(0).m_Functions.get(0);
		assertTrue(main.m_Blocking && !main.m_Recursive);
		OCall even = (OCall)main.m_Exps.get(1);
		assertEquals("even", even.m_Function);
		assertEquals(5, even.m_ReturnLabel);
		assertEquals(5, ((OLabel)main.m_Exps.get(2)).m_ID);
		assertEquals(4, ((OCall)main.m_Exps.get(3)).m_ReturnLabel);
		assertEquals(4, ((OLabel)main.m_Exps.get(4)).m_ID);

		// even and odd evaluate each other: one dispatch, both recursive, evals become calls
		ODispatch loop = output.m_Dispatches.get(1);
		assertEquals(2, loop.m_Functions.size());
		assertEquals("even", loop.m_Functions.get(0).m_Name);
		OFunction odd = loop.m_Functions.get(1);
		assertTrue(loop.m_Functions.get(0).m_Recursive && odd.m_Recursive);
		assertEquals(5, ((OCall)odd.m_Exps.get(1)).m_ReturnLabel);
		assertTrue(input.m_Functions.get(1).m_Exps.get(0) instanceof OEval);

		// count calls itself
		OFunction count = output.m_Dispatches.get(2).m_Functions.get(0);
		assertEquals("count", count.m_Name);
		assertTrue(count.m_Recursive);
		assertEquals(1, ((OCall)count.m_Exps.get(0)).m_ReturnLabel);
	}

	@Test
	public void variableTransformerKeepsLabelsAndTries() throws Exception
	{
		OProgram input = read("<program><struct/><function returnclass=\"\" returnrep=\"int\" returndim=\"0\" name=\"main\" throws=\"false\"><struct/>"
			+ "<label id=\"1\"/><try else=\"2\"/><goto label=\"1\"/><label id=\"2\"/><return/></function></program>");
		ArrayList<OExp> exps = new ONIMBLEVariableTransformer().applyTransform(input).m_Functions.get(0).m_Exps;
		assertEquals(5, exps.size());
		assertEquals(1, ((OLabel)exps.get(0)).m_ID);
		assertEquals(2, ((OTry)exps.get(1)).m_Else);
		assertEquals(2, ((OLabel)exps.get(3)).m_ID);
	}
}
