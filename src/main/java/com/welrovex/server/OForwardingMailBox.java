package com.welrovex.server;

import com.welrovex.smtp.SMTPClient;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

// send mail to a list of recipients by submitting them to third party smtp gateway asynchronous
public class OForwardingMailBox implements IMailBox, Runnable
{
	ArrayList m_Recipients;
	Properties m_Properties;

	public OForwardingMailBox(ArrayList recipients)
	{
		m_Recipients = recipients;
		m_Mails = new Vector();
	}
	
	public OForwardingMailBox(String[] recipients)
	{
		if(recipients == null) return;
		m_Recipients = new ArrayList();
		for(int i = 0; i < recipients.length; i++)
			m_Recipients.add(recipients[i]);
	}
	
	/**
	 * Every mail starts its own sender thread, and each thread sends the first queued mail that
	 * no other thread has taken yet.
	 */
	public void addMail(String sender, byte[] data)
	{
		queueMail(sender, data);		
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * This box only forwards, so nothing is stored for counting, reading or deletion.
	 */
	@Override
	public int getMailCount() throws Exception
	{
		return 0;
	}
	@Override
	public byte[] getMail(int mail_id) throws Exception
	{
		return null;
	}
	@Override
	public void markDelete(int mail_id) throws Exception {}
	@Override
	public void applyDelete() throws Exception {}


	public void setProperties(Properties properties) throws Exception
	{
		this.m_Properties = properties;
	}

	
	Vector m_Mails = new Vector();
	private synchronized void queueMail(String sender, byte[] data)
	{
		Object[] obj = new Object[4];
		obj[0] = sender;
		obj[1] = data;
		// The random number serves as the id by which removeMail finds this entry again.
		obj[2] = new Double(Math.random());
		m_Mails.add(obj);
	}
	
	private synchronized Object[] getMail()
	{
		for(int i = 0; i < m_Mails.size(); i++)
		{
			Object[] mail = (Object[])m_Mails.get(i);
			if(mail[3] == null)
			{
				mail[3] = Boolean.TRUE;
				return mail;
			}
		}
		return null;
	}
	private synchronized void removeMail(Double mailid)
	{
		for(int i = 0; i < m_Mails.size(); i++)
		{
			Object[] mail = (Object[])m_Mails.get(i);
			if(((Double)mail[2]).doubleValue() == mailid.doubleValue())
			{
				m_Mails.remove(i);
				return;
			}
		}
	}
	public void run()
	{
		Object[] mail = getMail();
		if(mail == null) return;
		
		// after the last failed attempt the mail stays queued
		for(int i = 0; i < 10; i++)
		{
			try{
				SMTPClient smtp_client = new SMTPClient();
				boolean status = smtp_client.sendMessage((String)mail[0], null, m_Recipients, (byte[])mail[1]);
				if(status){
					removeMail((Double)mail[2]);
					return;
				}
				else{
					synchronized(this){
						try{
							// wait releases the lock, so other threads can queue mail in the
							// meantime.
							this.wait(60000); // sleep a miniute before trying again
						}catch(InterruptedException e){
						}
					}
				}
			}catch(Exception e){
				// Any exception drops the mail without further attempts.
				e.printStackTrace();
				removeMail((Double)mail[2]);
				return;
			}
		}
		synchronized(this){
			mail[3] = null;
		}
	}
}
