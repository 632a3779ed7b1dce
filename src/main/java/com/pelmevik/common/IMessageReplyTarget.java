/*
 * Callback that receives a reply, its request and the sending queue.
 */
package com.pelmevik.common;

public interface IMessageReplyTarget
{
	public void replyMessage( OMessage request, OMessage reply, IMessageQueue senderqueue ) ;
}
