/*
 * Fans one incoming message out to the registered local targets. It then re-sends the message to
 * every registered forward address through the messenger singleton, keeping the original sender
 * address.
 */
package com.welrovex.system;

import java.util.Vector;

/**
 * <p>Title: System</p>
 * <p>Description: General System/Utility Classes</p>
 */

public class OMessageForwarder implements IMessageTarget
{
	Vector m_MessageTargets = new Vector();
	Vector m_ForwardAddresses = new Vector();
	
	public OMessageForwarder()
	{
	}
	
	public void addMessageTarget(IMessageTarget target)
	{
		m_MessageTargets.add(target);
	}
	
	public void removeMessageTarget(IMessageTarget target)
	{
		m_MessageTargets.remove(target);
	}
	
	public void addForwardAddress(OMessageAddress adr)
	{
		m_ForwardAddresses.add(adr);
	}
	
	public void removeForwardAddress(OMessageAddress adr)
	{
		m_ForwardAddresses.remove(adr);
	}
	
	@Override
	public Object onMessage(OMessageAddress to_address, OMessageAddress from_address, byte[] msg)
			throws Exception
	{
		// toArray snapshots the targets, so adding or removing targets during delivery does not
		// affect this pass. An exception from any target stops the remaining deliveries, including
		// forwarding.
		Object targets[] = m_MessageTargets.toArray();
		int target_count = targets.length;
		
		for (int i = 0; i < target_count; i++)
		{
			IMessageTarget target = (IMessageTarget)targets[i];
			
			target.onMessage(to_address, from_address, msg);
		}
		
		Object addresses[] = m_ForwardAddresses.toArray();
		int forward_count = addresses.length;
		
		for (int i = 0; i < forward_count; i++)
		{
			OMessageAddress forward_address = (OMessageAddress)addresses[i];
			WelroVexMessenger.getInstance().send(forward_address, from_address, msg);
		}
		
		// Target return values are ignored, and the result is always null.
		return null;
	}
}
