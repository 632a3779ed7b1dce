/*
 * Checks a list of servers read from a config file and mails a status report, forever. main takes
 * the path from the first argument, init loads the servers, then checkServerState and a wait
 * repeat without end. Each check stores one status string per server in m_ServerStatus, and
 * reportStatus builds the report from those strings and sends it through sendMessage.
 */
package com.brabelia.monitor;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class OServerMonitor {

	String m_ConfigPath;
	
	public static void main(String[] args) {

		try {
						
			// 600000 ms is ten minutes between checks.
			int check_interval = 600000;
			
			OServerMonitor monitor = new OServerMonitor();
			monitor.setConfigPath(args[0]);
			monitor.init();
			
			while (true) {
								
				monitor.checkServerState();
				monitor.sleep(check_interval);
				
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		}
								
	}
	
	ArrayList<OServer> m_Servers;
	/**
	 * Keyed by OServer.toString, so two config lines with the same name and address share one
	 * entry, the later check overwriting the earlier.
	 */
	HashMap<String, String> m_ServerStatus;
	int m_ReportInterval;
	
	long m_NextReportTimestamp;
	
	public OServerMonitor() {
		
		m_Servers = new ArrayList<OServer>();
		m_ServerStatus = new HashMap<String, String>();
		// One hour; with the next-report time starting at zero, the first report is always mailed.
		m_ReportInterval = 3600000;
		m_NextReportTimestamp = 0;
				
	}
		
	public void setConfigPath(String path) {		
		m_ConfigPath = path;
	}
	
	public void init() throws Exception {
		readConfig();
	}
	
	public void checkServerState() throws Exception {

		for (int i = 0; i < m_Servers.size(); i++) {

			OServer server = m_Servers.get(i);

			// A port from the config means a TCP connect; with the -1 left when no port is given
			// (or a port of 0) the server goes to InetAddress.isReachable with a 3000 ms timeout.
			if (server.m_Port > 0) {
				m_ServerStatus.put(server.toString(), testConnection(server));
			} else {
				m_ServerStatus.put(server.toString(), pingIP(server, 3000));
			}

		}
		
		// Runs after every pass, so each report covers the statuses just stored.
		reportStatus();
		
	}
	
	public void reportStatus() {
		
		Date d = new Date();
		StringBuffer sb = new StringBuffer();
		sb.append("Status Report: " + d + "\r\n\r\n");
		
		System.out.println("----- Status Report -----");

		
		boolean failed = false;
		Iterator<String> keys = m_ServerStatus.keySet().iterator();
		while (keys.hasNext()) {
		
			String key = keys.next();			
			String status = m_ServerStatus.get(key);
			
			// Any status containing "fail" marks the report failed; "Machine is off" does not, so
			// a down machine that is not alwayson counts as OK.
			if (status.indexOf("fail") > -1) {
				failed = true;
			}
			
			System.out.println(key + " - " + status);
			sb.append(key + " - " + status + "\r\n");
			
		}

		String subject = "BrabeLia Status Report: ";
		if (failed) {
			subject = subject + "FAILED";
		} else {
			subject = subject + "OK";
		}
		
		// failures are mailed at once, good reports at most once per report interval
		if (failed || System.currentTimeMillis() > m_NextReportTimestamp) {
			
			m_NextReportTimestamp = System.currentTimeMillis() + m_ReportInterval;
			// -Dbrabelia.monitor.to (comma-separated) and -Dbrabelia.monitor.from name other addresses.
			String[] to = System.getProperty("brabelia.monitor.to", "recipient1@qa.example,recipient2@qa.example").split(",");
			sendMessage(System.getProperty("brabelia.monitor.from", "monitor@qa.example"), to, subject, sb.toString());
			
		} else {
			System.out.println(subject + ": " + d);
		}
		
	}
	
	private void readConfig() throws Exception {
		
		LineNumberReader reader = new LineNumberReader(new FileReader(m_ConfigPath));
				
		String line = reader.readLine();
		
		// each line: name-address[:port]-powerstate
		while (line != null) {
			
			String name = line.split("-")[0];
			String addrandport = line.split("-")[1];
			int colon = addrandport.indexOf(':');
			
			String ip = addrandport;
			int port = -1;
			
			// colon > 0 needs text before the colon; a leading colon leaves the whole field as the
			// address with port -1.
			if (colon > 0) {
				ip = addrandport.substring(0, colon);
				port = Integer.parseInt(addrandport.substring(colon + 1));
			}
			
			String powerstate = line.split("-")[2];
			
			OServer server = new OServer(name, ip, port, powerstate);
			m_Servers.add(server);
			
			line = reader.readLine();
			
		}
		
	}
	
	private String testConnection(OServer server) throws Exception {
						
		SocketAddress socketadr = new InetSocketAddress(server.m_IPAddress, server.m_Port);
		Socket socket = new Socket();
		
		try {
			
			socket.connect(socketadr, 3000);		
			System.out.println("Connected to " + server.m_IPAddress + " at port " + server.m_Port);
			
			return "Connection successful";
			
		} catch (IOException ioe) {			
			// Only the power state "alwayson" turns a refused or timed-out connect into a failure;
			// any other value reports the machine as off.
			if (server.m_PowerState.equals("alwayson")) {
				return "Connection failed: " + ioe.getMessage();
			} else {
				return "Machine is off";
			}
		} finally {			
			// Closes the socket whether or not the connect worked.
			socket.close();
		}
		
	}

	private String pingIP(OServer server, int timeout) throws Exception {
				
		String ip = server.m_IPAddress;
		
		InetAddress inetaddr = InetAddress.getByName(ip);
		System.out.println("Sending Ping Request to " + ip);
		
		if (inetaddr.isReachable(timeout)) {			
			return "Ping successful";
		} else {
			// Same power-state rule as testConnection.
			if (server.m_PowerState.equals("alwayson")) {
				return "Ping failed";
			} else {
				return "Machine is off";
			}
		}

	}
		
	public void sendMessage(String from, String[] to, String subject, String content) {

		// JavaMail settings given to the JVM (mail.smtp.port, ...) apply; -Dmail.smtp.host names the
		// mail server.
		Properties props = new Properties(System.getProperties());
		String mailserver = System.getProperty("mail.smtp.host", "mail.qa.example");
		props.put("mail.smtp.host", mailserver);
		// mail.debug makes JavaMail print its SMTP exchange to the console.
		props.put("mail.debug", "true");

		Session session = Session.getInstance(props);

		try {

			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			InternetAddress[] recipients = new InternetAddress[to.length];
			
			for (int i = 0; i < to.length; i++) {
				recipients[i] = new InternetAddress(to[i]);
			}
			
			msg.setRecipients(Message.RecipientType.TO, recipients);
			msg.setSubject(subject);
			msg.setSentDate(new java.util.Date());
			msg.setText(content);
			Transport.send(msg);

		} catch (MessagingException mex) {
			// Send errors are only printed, so the check loop keeps running.
			mex.printStackTrace();
		}

	}	

	private void sleep(int msec) {
		try{
			synchronized (this) {
				// Waits on this monitor; an interrupt just ends the wait early.
				wait(msec);
			}
		} catch(InterruptedException e){
	
		}
	}
	
	class OServer {
		
		public String m_Name;
		public String m_IPAddress;
		public int m_Port;
		public String m_PowerState;
		
		public OServer(String name, String ip, int port, String powerstate) {
			m_Name = name;
			m_IPAddress = ip;
			m_Port = port;
			m_PowerState = powerstate;
		}
		
		@Override
		public String toString() {
			return m_Name + " - " + getAddressAndPort();
		}		
		
		public String getAddressAndPort() {
			if (m_Port < 0) {
				return m_IPAddress;
			} else {
				return m_IPAddress + ":" + m_Port;
			}
		}
		
	}
	
}
