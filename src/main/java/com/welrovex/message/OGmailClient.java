/*
 * Reads recent messages from an IMAP inbox over a secure connection. The constructor sets the
 * store protocol in the JVM system properties, and connect opens a Store with the given username
 * and password. getMessages then opens the inbox read-only and returns its newest messages.
 * connect must run before getMessages, because getMessages uses the store that connect sets. main
 * runs this sequence and prints a few headers for each message.
 */
package com.welrovex.message;

import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/**
 * A simple sample that connects to gmail and obtains the messages list.
 * 
 */
public class OGmailClient {
	IMAPFolder m_Folder;
	Store m_MailStore;

	public static void main(String[] args) {

		try {
			OGmailClient gmailclient = new OGmailClient();
			gmailclient.connect("sender@mail.example", "PASSWORD");
			List<Message> messages = gmailclient.getMessages();

			for (int i = 0; i < messages.size(); i++) {
				Message msg = messages.get(i);
				System.out.println("----- Message " + i + " -----");

				System.out.println("Subject: " + msg.getSubject());
				System.out.println("From: " + msg.getFrom()[0]);
				System.out.println("To: " + msg.getAllRecipients()[0]);
				System.out.println("Date: " + msg.getReceivedDate());
			}
			gmailclient.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public OGmailClient() {
		init();
	}
	
	private void init() {
        // System.getProperties returns the live JVM-wide properties, so this setting is seen by
        // connect and by every later reader.
        Properties props = System.getProperties();
        props.setProperty("mail.store.protocol", "imaps");
	}
	
	public void connect(String username, String password) throws Exception {
        // getDefaultInstance returns the shared default session, which keeps the properties it was
        // first created with.
        Session session = Session.getDefaultInstance(System.getProperties(), null);
        
        // Get a Store object
        m_MailStore = session.getStore("imaps");
        
        // Connect
        m_MailStore.connect("imap.googlemail.com", username, password);
	}
	
	public void disconnect() {
	}
	
	public List<Message> getMessages() throws Exception {

		m_Folder = (IMAPFolder) m_MailStore.getFolder("inbox");
        if (!m_Folder.isOpen()) {
            m_Folder.open(Folder.READ_ONLY);
        }

        // The fetched range runs from msgcount-10 to msgcount, so at most 11 messages. With 50
        // messages it fetches 40 to 50; with 5 it fetches 1 to 5, because of the Math.max floor.
        int msgcount = m_Folder.getMessageCount();
        // Message numbers start at 1
        Message messages[] = m_Folder.getMessages(Math.max(1, msgcount-10), msgcount);

        System.out.println("No of Messages : " + m_Folder.getMessageCount());
        System.out.println("No of Unread Messages : " + m_Folder.getUnreadMessageCount());
        System.out.println(messages.length);
        
        ArrayList<Message> msgList = new ArrayList<Message>(Arrays.asList(messages));
        return msgList;
    }
}
