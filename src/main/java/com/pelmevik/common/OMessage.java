/*
 * Carries one request or reply: an operation code from the `OP_` constants, a ticket number, a
 * string value and the target to receive any reply. Apart from the reply target, the fields can
 * only be set from outside this class.
 */
package com.pelmevik.common;

public class OMessage
{
	/**
	 * Codes 1 to 6 cover create, pause, resume, delete, query and a reply to a query.
	 */
	public static final int OP_CREATE = 1;
	public static final int OP_PAUSE = 2;
	public static final int OP_RESUME = 3;
	public static final int OP_DELETE = 4;
	public static final int OP_QUERY = 5;
	public static final int OP_QUERYREPLY = 6;
	
	IMessageReplyTarget m_ReplyTarget;
	int m_OpID;
	int m_TicketID;
	String m_StringValue;

	public IMessageReplyTarget getReplyTarget()
	{
		return m_ReplyTarget;
	}

	public void setReplyTarget( IMessageReplyTarget reply_target )
	{
		m_ReplyTarget = reply_target;
	}

	public void setOpID( int opid )
	{
		m_OpID = opid;
	}

	public void setTicketID( int ticketid )
	{
		m_TicketID = ticketid;
	}

	public void setStringValue( String szvalue )
	{
		m_StringValue = szvalue;
	}

}
