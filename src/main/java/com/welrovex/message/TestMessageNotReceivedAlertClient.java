/*
 * Starts a thread that invokes the alert agent by class name and prints the reply's subject.
 * Meanwhile the main thread starts the portal in web mode with fixed install and config paths.
 */
package com.welrovex.message;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.webcall.OWebCall;

public class TestMessageNotReceivedAlertClient extends Thread {

	public static void main(String[] args) {
		TestMessageNotReceivedAlertClient client = new TestMessageNotReceivedAlertClient();
		// start is called before OPortalXP.main, so run executes concurrently with the portal's
		// startup.
		client.start();
		String[] portalargs = new String[6];
		int i = 0;
		portalargs[i++] = "-welrovex";
		portalargs[i++] = "c:/numsci";
		portalargs[i++] = "-lanvitec";
		portalargs[i++] = "c:/numsci/config/com/syrarel/sdk/webdefault/lanvitec/";
		portalargs[i++] = "-mode";
		portalargs[i++] = "web";
		OPortalXP.main(portalargs);
	}
	
	@Override
	public void run() {
		OMessageNotReceivedAlertWebCallRequest request = new OMessageNotReceivedAlertWebCallRequest();
		request.m_Sender = "Test Sender<alerts@org.example>";
		request.m_Channel = EChannel.EMAIL.toString();
		request.m_Subject = "Test Email web call";
		
		// The agent is named by its fully qualified class name, so renaming or moving that class
		// means changing this string.
		OMessageNotReceivedAlertWebCallReply reply = (OMessageNotReceivedAlertWebCallReply)OWebCall.invoke(
				"com.welrovex.message.OMessageNotReceivedAlertWebCallAgent",
				request);
		System.out.println("Received reply: " + reply.m_Subject);
	}

}
