package com.welrovex.message;

import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class OSendMessageWebCallAgent implements IWebCallAgent {

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception {
		OSendMessageWebCallReply output = new OSendMessageWebCallReply();
		OSendMessageWebCallRequest input = (OSendMessageWebCallRequest)request;
		if (input.m_Channel.equals(EChannel.EMAIL.toString())) {
			String[] recipients = input.m_Recipients.split(",");
			OEmailSender.sendMessage(input.m_Sender, recipients, input.m_Subject, input.m_MessageBody);
		}
		return output;
	}
}
