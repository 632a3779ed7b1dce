/*
 * Mail tester base class: login, logout and testGetMailWithSubject always return false, and
 * getMailSince does nothing.
 */
package com.welrovex.mailtester;

import java.util.Date;

public class OMailTesterClient {

	public boolean login(String username, String password) {
		return false;
	}
	
	public boolean logout() {
		return false;
	}
	
	public void getMailSince(Date date) {
		
	}
	
	public boolean testGetMailWithSubject(String subject, Date d) {
		return false;
	}
	
}
