/*
 * Sends a build request for the "LanviTecInstaller" app through OWebCall on its own thread and
 * prints the reply's build status, while the main thread starts the portal in web mode with fixed
 * paths.
 */
package com.brabelia.test_build;

import com.jalladex.webcall.OBuildAppWebCallReply;
import com.jalladex.webcall.OBuildAppWebCallRequest;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.webcall.OWebCall;

public class TestBuildAppWebCall extends Thread {
    
  public static void main(String[] args) {
    TestBuildAppWebCall client = new TestBuildAppWebCall();
    // The thread starts before OPortalXP.main is called, so the request runs alongside portal
    // startup instead of after it.
    client.start();
  
    String portalargs[] = { "-welrovex", "c:/numsci", 
                            "-lanvitec", "c:/numsci/config/com/syrarel/sdk/webdefault/lanvitec/",
                            "-mode", "web" };
    OPortalXP.main(portalargs);  // runs the portal in the current thread
  }

  @Override 
  public void run() {
      OBuildAppWebCallRequest request = new OBuildAppWebCallRequest();
      request.m_App = "LanviTecInstaller";
      OBuildAppWebCallReply reply = (OBuildAppWebCallReply)OWebCall.invoke("com.jalladex.webcall.OBuildAppWebCallAgent", request);
      System.out.println("Received reply build status: " + reply.m_BuildStatus);
  }
}
