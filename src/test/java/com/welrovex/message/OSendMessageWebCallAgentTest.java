package com.welrovex.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

public class OSendMessageWebCallAgentTest
{
	@Test
	public void anEmailRequestIsSentAndAnswered() throws Exception
	{
		GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		server.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", Integer.toString(server.getSmtp().getPort()));
		try
		{
			OSendMessageWebCallRequest request = new OSendMessageWebCallRequest();
			request.m_Sender = "sender@mail.example";
			request.m_Recipients = "one@mail.example,two@mail.example";
			request.m_Channel = EChannel.EMAIL.toString();
			request.m_Subject = "Test Email web call";
			request.m_MessageBody = "Hello from <b>web call</b>";
			long before = System.currentTimeMillis();
			OSendMessageWebCallReply reply = (OSendMessageWebCallReply)new OSendMessageWebCallAgent().service(null, request);

			MimeMessage[] received = server.getReceivedMessages();
			assertEquals(2, received.length);
			assertEquals("Test Email web call", received[0].getSubject());
			assertTrue(GreenMailUtil.getBody(received[0]).contains("Hello from <b>web call</b>"));
			assertArrayEquals(new String[] {"sender@mail.example", "one@mail.example,two@mail.example", "Test Email web call"},
				new String[] {reply.m_Sender, reply.m_Recipient, reply.m_Subject});
			assertTrue(reply.m_SentTimestamp >= before);
		}
		finally
		{
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
			server.stop();
		}
	}
}
