/*
 * Message target used in a peer-to-peer test. It logs each incoming message with a timestamp and
 * answers with short text naming the sender's URI. SERVICE_BROKER is the service name used to
 * address it.
 */
package com.welrovex.tests;

import com.welrovex.system.IMessageTarget;
import com.welrovex.system.OMessageAddress;

import java.text.DateFormat;
import java.util.Date;

public class P2PTarget implements IMessageTarget{
    final static public String SERVICE_BROKER = "P2PTargetTest";

    public P2PTarget(){}

    public Object onMessage(OMessageAddress to_address, OMessageAddress from_address, byte[] msg) throws Exception{
        System.out.println("["+DateFormat.getInstance().format(new Date())+"]  P2PTarget receives message: "+new String(msg));
        String reply_msg = "P2PTarget replies to "+from_address.m_URI+".";
        return reply_msg.getBytes();
    }
}
