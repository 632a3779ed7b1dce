/*
 * Handles mailing-list web calls: service prints the call's request message and returns null. The
 * private list methods below only print their name and first argument, and service calls none of
 * them.
 */
package com.welrovex.mailinglist;

import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

import java.util.List;

public class OMailingListWebcallAgent implements IWebCallAgent {

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception {
		// The request argument is not read; only the web call's request message is logged.
		System.out.println("OMailingListWebcallAgent.service: " + webcall.getRequestMessage());
		
		return null;
	}
	
	private void createList(String name, List<String> recipients) {
		System.out.println("createList: " + name);
	}
	
	private void deleteList(String name) {
		System.out.println("deleteList: " + name);
	}
	
	private void subscribe(String listname, String email) {
		System.out.println("subscribe: " + listname);
	}
	
	private void unsubscribe(String listname, String email) {
		System.out.println("unsubscribe: " + listname);
	}
	
	private void sendMail(String sender, String subject, String content, int hrsToRetry) {
		System.out.println("sendMail: " + sender);
	}
}
