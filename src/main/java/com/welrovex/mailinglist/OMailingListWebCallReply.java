package com.welrovex.mailinglist;

//	mailinglist
//	<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
//	<OMailingListWebCallReply>
//		<Action></Action>
//		<Name></Name>
//		<Status></Status>
//	</OMailingListWebCallReply>

public class OMailingListWebCallReply {

	/**
	 * Fields mirror the Action, Name and Status elements shown above.
	 */
	String m_Action;
	String m_Name;
	String m_Status;
}
