package com.welrovex.dataio;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.welrovex.tests.RunMain;

import datastore.DataStoreServer;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DataToolsTest
{
	static final String CONFIG = "<Config><SmtpServer>smtp.mail.example</SmtpServer><SmtpPort>587</SmtpPort>"
			+ "<SmtpUser>u@mail.example</SmtpUser><SmtpPassword>pw</SmtpPassword>"
			+ "<From Email='org@mail.example' Name='Org'/></Config>";
	static final String HEADER = "<Header><Subject>Hi</Subject>"
			+ "<To Email='a@mail.example' Name='Ann' Field0='Ann' Field1='$7' Version='1'/>"
			+ "<To Email='b@mail.example' Field0='Bo' Version='2'/></Header>";

	@Test
	public void mailMergeWritesOneSendBlockPerRecipientOfTheVersion()
	{
		StringWriter w = new StringWriter();
		new OMailOutput().writeMailMergeScript(w, CONFIG, HEADER, "<p>Dear %Field0%, id %Field1% costs $5</p>", 1);
		String s = w.toString();
		assertTrue(s.contains("$To='Ann<a@mail.example>'"), s);
		assertTrue(s.contains("$Body=\"<p>Dear Ann, id `$7 costs `$5</p>\""), s);
		assertFalse(s.contains("b@mail.example"), s);
		assertEquals(1, s.split("Send-MailMessage", -1).length - 1);
		assertFalse(s.contains("-Bcc"), s);
	}

	@Test
	public void cbfMailMergeAddsThePortAndStopsAtAMissingSetting()
	{
		StringWriter w = new StringWriter();
		new OCBFMailOutput().writeMailMergeScript(w, CONFIG, HEADER, "<p>Dear %Field0%</p>", 2);
		String s = w.toString();
		assertTrue(s.contains("$SmtpPort=587"), s);
		assertTrue(s.contains("$To='b@mail.example'") && s.contains("Dear Bo"), s);
		assertTrue(s.contains("-Port $SmtpPort"), s);

		w = new StringWriter();
		new OCBFMailOutput().writeMailMergeScript(w, CONFIG.replace("<SmtpUser>u@mail.example</SmtpUser>", ""), HEADER, "x", 1);
		assertFalse(w.toString().contains("$SmtpUser"), w.toString());
		assertFalse(w.toString().contains("Send-MailMessage"), w.toString());
	}

	@Test
	public void dataListTurnsTheCsvFileIntoXmlAndLeavesAShortRowsMissingFieldEmpty(@TempDir Path dir) throws Exception
	{
		Files.writeString(dir.resolve("C:\\user\\localdocument\\infodb\\Servers_schema.xml"),
				"<Servers Filetype='CSV'><Server><Host name='0'>1</Host><Port>2</Port></Server></Servers>");
		Files.writeString(dir.resolve("C:\\user\\localdocument\\infodb\\HomeServers.csv"), "alpha,host&1,80\nbeta,host2\n");
		RunMain.run(dir.toFile(), "com.welrovex.tests.TestDataListInput");
		String xml = Files.readString(dir.resolve("C:\\user\\localdocument\\infodb\\HomeServers.xml"), StandardCharsets.UTF_8);
		assertEquals("<Servers>\r\n<Server>\r\n<Host name=\"alpha\">host&amp;1</Host>\r\n<Port>80</Port>\r\n</Server>\r\n"
				+ "<Server>\r\n<Host name=\"beta\">host2</Host>\r\n<Port></Port>\r\n</Server>\r\n</Servers>\r\n", xml);
	}

	@Test
	public void formGeneratorWritesOneFormPerCheckinRecord(@TempDir Path dir) throws Exception
	{
		Files.writeString(dir.resolve("C:\\examplegroup\\testdata\\Retreat2017Checkin.xml"), "<Regs>"
				+ "<Registration><ID>101</ID><Fee>250</Fee><Paid>True</Paid>"
				+ "<Participant><FirstName>Ann</FirstName><LastName>Lee</LastName><RoomID>A1</RoomID></Participant></Registration>"
				+ "<Other/><Registration><ID>102</ID><Fee>120</Fee><Paid>no</Paid></Registration></Regs>");
		RunMain.run(dir.toFile(), "com.welrovex.dataio.OFormGenerator");
		String form0 = Files.readString(dir.resolve("c:\\examplegroup\\keydeposit\\depositform0.html"));
		String form1 = Files.readString(dir.resolve("c:\\examplegroup\\keydeposit\\depositform1.html"));
		assertTrue(form0.contains("Registration ID: 101") && form0.contains("[X] Paid"), form0);
		assertTrue(form0.contains("<td>Lee, Ann</td><td>A1</td>"), form0);
		assertTrue(form1.contains("Registration ID: 102") && form1.contains("$120") && form1.contains("[ ] Paid"), form1);
		assertFalse(new File(dir.toFile(), "c:\\examplegroup\\keydeposit\\depositform2.html").exists());
	}

	@Test
	public void keyValueStorePutsAndGetsAValue() throws Exception
	{
		HttpServer server = new DataStoreServer().start(0);
		try {
			OKeyValueStore store = new OKeyValueStore("http://127.0.0.1:" + server.getAddress().getPort());
			store.put("com.welrovex.dataio.test2", "<xml><person lastname=\"Tom & Jerry\" sum=\"1+1=2\"/></xml>");
			assertEquals("<xml><person lastname=\"Tom & Jerry\" sum=\"1+1=2\"/></xml>", store.get("com.welrovex.dataio.test2"));
		} finally {
			server.stop(0);
		}
	}
}
