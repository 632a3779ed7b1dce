/*
 * Handles web call messages that clients POST. A message with no session ID is a new request: it
 * is decoded, marked processing, queued with the server call center, and its reply message is
 * written back at once. A message with a session ID is a poll: the reply is the matching inbound
 * call's current reply, or the echoed message with its session ID cleared when no such call is
 * found.
 */
package com.welrovex.webcall;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;

public class ORequestPage extends OPage {

	@Override
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr,OutputStream reply) throws Exception
	{
		String method = broker.getRequestOp();
		
		if (method.equals("POST"))
		{
			byte[] content = broker.getRequestContent();
			
			OWebCallMessage request_message = new OWebCallMessage();
			
			request_message.fromBytes(content);
			
			OWebCall webcall = new OWebCall(request_message);
			
			String sessionid = webcall.getSessionID();
			
			// An empty session ID marks a first request rather than a poll.
			if (sessionid.equals(""))
			{
				// Add to inbound list
				
				webcall.process();
			
				// send processing state response
				
				byte[] replymsg = webcall.toBytes();
				
				reply.write(replymsg);
				
				reply.flush();
			}
			else
			{
				// Poll for complete
				
				OWebCall processing_webcall = OWebCallCenter.getServerInstance().findInboundWebCall(sessionid);
				
				if (processing_webcall != null)
				{
					// respond with the current reply message
					
					byte[] replymsg = processing_webcall.toBytes();
					
					reply.write(replymsg);
					
					reply.flush();
					
					// The reply has already been serialized, so the poller still received
					// REPLY_PENDING; only then does the call move to COMPLETED.
					if (processing_webcall.getCallState() == OWebCall.REPLY_PENDING)
						processing_webcall.setCallStateCompleted();
			        
				}
				else
				{
					// if session id no longer valid, clear it in the reply
					
					webcall.setSessionID("");
					
					byte[] replymsg = webcall.toBytes();
					
					reply.write(replymsg);
						
					reply.flush();
				}
			}

		}
		
		// Status 200 is returned for every method, including non-POST requests that write nothing.
		return 200;
	}
	
}
