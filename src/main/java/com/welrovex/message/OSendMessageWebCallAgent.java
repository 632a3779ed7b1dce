/*
 * Sends a message for a web call and echoes the request's fields back with a send timestamp.
 */
package com.welrovex.message;

import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class OSendMessageWebCallAgent implements IWebCallAgent {

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception {
		OSendMessageWebCallReply output = new OSendMessageWebCallReply();
		OSendMessageWebCallRequest input = (OSendMessageWebCallRequest)request;
		// m_Channel must be non-null. Only EMAIL sends anything; other channels still get a reply.
		if (input.m_Channel.equals(EChannel.EMAIL.toString())) {
			// No trimming is done, so "a,b" gives two recipients and "a, b" keeps a leading space
			// on the second.
			String[] recipients = input.m_Recipients.split(",");
			OEmailSender.sendMessage(input.m_Sender, recipients, input.m_Subject, input.m_MessageBody);
		}
		output.m_Sender = input.m_Sender;
		output.m_Recipient = input.m_Recipients;
		output.m_Channel = input.m_Channel;
		output.m_Subject = input.m_Subject;
		output.m_MessageBody = input.m_MessageBody;
		output.m_SentTimestamp = System.currentTimeMillis();
		return output;
	}
}
