package com.welrovex.status;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Handles requests for status objects. 
 * 
 * POST requests store the request content at /<dbpath>/<docpath>;
 * other requests return all status documents under the "dbpath" argument.
 */
public class OStatusServerPage extends OPage {
	

	public OStatusServerPage() {
	}

	/**
	 * Returns HTTP status code response when page request has been served. 
	 * If GET request, the returned stream should contain the status documents requested. 
	 */
	@Override
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception {

		String method = broker.getRequestOp(); 
		
		// For "/site1/pump", dbpath is "site1" and docpath is "pump". docpath keeps any further
		// slashes and any "?query".
		if (method.equals("POST")) {
			String op_path = adr.m_Path;
			
			int slash = op_path.indexOf("/",1);
			
			String dbpath = op_path.substring(1,slash);
			
			String docpath = op_path.substring(slash+1);
			
			HashMap<String,String> params_map = new HashMap<String,String>();
			
			int paramstr_start = op_path.indexOf("?");
			
			if (paramstr_start>-1) {
				String paramstr = op_path.substring(paramstr_start+1);
				if (paramstr.length()>0) {
					parseParams(paramstr,params_map);
				}
			}
			
			byte[] content = broker.getRequestContent();
			
			OStatusManager.getInstance().doPostStatus(dbpath,docpath,content);
			
			// Echoes the stored content back as the reply.
			reply.write(content);
			reply.flush();
		}
		else {
			Hashtable args = broker.getRequestArgs();
			String dbpath = (String)args.get("dbpath");
			
			byte[] content = OStatusManager.getInstance().doGetStatus(dbpath);
			// A 500 here means no status folder exists yet for dbpath. The reply then has no body.
			if (content==null) return 500;
			
			reply.write(content);
			reply.flush();
			reply.close();
		}
		
		return 200;

	}
	
	private void parseParams(String paramstr, HashMap<String,String> params_map)
	{
		String[] keyvalues = paramstr.split("&");
		for (int i=0; i<keyvalues.length; i++) {
			// A pair without "=" throws ArrayIndexOutOfBoundsException. For "a=b=c", only "b" is
			// kept.
			String[] tokens = keyvalues[i].split("=");
			params_map.put(tokens[0], tokens[1]);
		}
	}

	
}
