/*
 * Echo of the send request: m_Recipient holds the comma-separated recipient string unsplit, and
 * m_SentTimestamp is in epoch milliseconds.
 */
package com.welrovex.message;

//	<Sender></Sender>
//	<Recipient></Recipient>
//	<Channel></Channel>
//	<Subject></Subject>
//	<MessageBody></MessageBody>
//	<SentTimestamp></SentTimestamp>
public class OSendMessageWebCallReply {

	String m_Sender;
	String m_Recipient;
	String m_Channel;
	String m_Subject;
	String m_MessageBody;
	Long m_SentTimestamp;
}
