/*
 * Exposes the mailing-list operations as plain public methods; each one only prints its own name
 * and its first argument, and reads no other argument.
 */
package com.welrovex.mailinglist;

import java.util.List;

public class OMailingListClient {

	public void createList(String name, List<String> recipients) {
		System.out.println("createList: " + name);
	}
	
	public void deleteList(String name) {
		System.out.println("deleteList: " + name);
	}
	
	public void subscribe(String listname, String email) {
		System.out.println("subscribe: " + listname);
	}
	
	public void unsubscribe(String listname, String email) {
		System.out.println("unsubscribe: " + listname);
	}
	
	public void sendMail(String sender, String subject, String content, int hrsToRetry) {
		System.out.println("sendMail: " + sender);
	}

}
