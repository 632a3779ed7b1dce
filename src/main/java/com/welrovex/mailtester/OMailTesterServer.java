/*
 * Declares one subject-and-date test method, whose body is empty.
 */
package com.welrovex.mailtester;

import java.util.Date;

public class OMailTesterServer {

	public void testGetmailWithSubect(String subject, Date d) {
	}
}
