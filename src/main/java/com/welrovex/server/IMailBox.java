/*
 * Contract for a mailbox that stores incoming mail and supports indexed reading and two-step
 * deletion.
 */
package com.welrovex.server;

public interface IMailBox {
	public void addMail(String from_account, byte[] data);
	
	public int getMailCount() throws Exception;
	public byte[] getMail(int mail_id) throws Exception;
	public void markDelete(int mail_id) throws Exception;
	public void applyDelete() throws Exception;
}
