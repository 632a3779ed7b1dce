package com.welrovex.webcall;

import com.welrovex.portalxp.OPortalXP;

/**
 * Starts a portal in spot mode and, from a second thread, invokes the test agent on that same spot
 * id, so the call resolves to this portal's own port.
 */
public class TestWebCallClient extends Thread {
	
	public static void main(String[] args) 
	{	
		// Create a client and start its thread
		
		TestWebCallClient client = new TestWebCallClient();
		
		client.start();
		
		// run the welrovex portal
		
		String[] portalargs = new String[10];
		
		portalargs[0] = "-welrovex";
		portalargs[1] = "c:/numsci";
		portalargs[2] = "-lanvitec";
		portalargs[3] = "c:/numsci/config/com/syrarel/sdk/webdefault/lanvitec/";
		portalargs[4] = "-mode";
		portalargs[5] = "spot";
		portalargs[6] = "-spotid";
		portalargs[7] = "testspot.example";
		portalargs[8] = "-domain";
		portalargs[9] = "192.168.0.20";
		
		OPortalXP.main(portalargs);
		
	}
	
	/**
	 * The 5000 ms sleep gives the portal time to start. The expected printed sum is 10.
	 */
	public void run()
	{
		// wait for a little while so the host server has time to start up
		
		try 
		{
			Thread.sleep(5000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// build request
		
		TestWebCallRequestMessageContent request = new TestWebCallRequestMessageContent();
		
		request.m_Values.add(Integer.valueOf(1));
		request.m_Values.add(Integer.valueOf(2));
		request.m_Values.add(Integer.valueOf(3));
		request.m_Values.add(Integer.valueOf(4));
		
		// send request to agent
		
		TestWebCallReplyMessageContent reply = (TestWebCallReplyMessageContent)OWebCall.invoke("testspot.example", "com.welrovex.webcall.TestWebCallAgent", request);
		
		System.out.println("Received reply: " + reply.m_Sum);
	}

}
