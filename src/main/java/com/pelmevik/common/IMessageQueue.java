package com.pelmevik.common;

/**
 * Simply sends the given message to the destination as specified by mid
 * and invokes replyMessage() method of the reply target, when a reply message
 * is received from the destination
 */
public interface IMessageQueue
{
	/**
	 * The reply arrives through the target's replyMessage together with the original request.
	 */
	public void sendMessage( OMessage msg, IMessageReplyTarget target ) ;
}
