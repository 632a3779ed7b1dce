/*
 * Serves the deployment web page. Requests whose op is a deployment operation go to the base page,
 * which uses the OSolleRenDeployment singleton for any id. A request without op gets a heading and
 * a status link, and any other op gets an empty body.
 */
package com.solleren.webhost;

import com.welrovex.deployment.IDeployment;
import com.welrovex.deployment.ODeploymentPage;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OWebBrowserServiceBroker;
import com.solleren.deployment.OSolleRenDeployment;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class OSolleRenPage extends ODeploymentPage {
	
	@Override
	public IDeployment getDeployment(String id) {
		return OSolleRenDeployment.getInstance();
	}
	
	@Override
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception {
		
		Hashtable args = broker.getRequestArgs();
		String op = (String)args.get("op");
		
		if (isDeploymentOp(op)) {
			return super.outputReply(broker, adr, reply);
		}
		
		OutputStreamWriter writer = new OutputStreamWriter(reply);
		
		try {
		
			if (op == null) {
				writer.write("<h1>SolleRen Page</h1>");
				writer.write("<p><a href='?op=status'>Status</a></p>");
				writer.flush();
			} 
			
			// The status is 200 in every branch, including the exception branch below.
			return 200;
		} catch (Exception e) {
			writer.write("Exception: " + e.getMessage());
			return 200;
		}
		
	}
	
}
