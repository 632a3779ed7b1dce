/*
 * Fields of the alert reply, one per element listed above.
 */
package com.welrovex.message;

//	<Sender></Sender>
//	<Subject></Subject>
//	<Channel></Channel>
//	<AlertSentTimestamp></AlertSentTimestamp>
public class OMessageNotReceivedAlertWebCallReply {

	String m_Sender;
	String m_Subject;
	String m_Channel;
	/**
	 * Boxed, so it stays null until a time is set.
	 */
	Long m_AlertSentTimestamp;
}
