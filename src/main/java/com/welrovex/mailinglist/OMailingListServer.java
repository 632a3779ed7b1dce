/*
 * Holds one shared server object behind getInstance and offers the same list operations as the
 * client. Each method is synchronized on that object, so calls run one at a time, and each only
 * prints its name and first argument.
 */
package com.welrovex.mailinglist;

import java.util.List;

public class OMailingListServer {

	public static final String ROOT = "root";
	public static final String MAILINGLIST_DIRECTORY = "/data/com/welrovex/mailinglist/OMailingListServer/mailinglists/";
	
	static OMailingListServer g_Instance;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static OMailingListServer getInstance() {
		if (g_Instance == null) {
			g_Instance = new OMailingListServer();
		}
		return g_Instance;
	}
	private OMailingListServer() {
		
	}
	
	public synchronized void createList(String name, List<String> recipients) {
		System.out.println("createList: " + name);
	}
	
	public synchronized void deleteList(String name) {
		System.out.println("deleteList: " + name);
	}
	
	public synchronized void subscribe(String listname, String email) {
		System.out.println("subscribe: " + listname);
	}
	
	public synchronized void unsubscribe(String listname, String email) {
		System.out.println("unsubscribe: " + listname);
	}
	
	public synchronized void sendMail(String sender, String subject, String content, int hrsToRetry) {
		System.out.println("sendMail: " + sender);
	}
	
}
