/*
 * Serves a login-manager web endpoint whose behaviour is picked by the "op" request argument. The
 * user-info, unregister and reregister-confirm ops write plain replies. Every other op writes a
 * script block. For the register, reregister and login ops, the JavaScript meant for the caller's
 * parent window is parked in a shared static table under a fresh numeric id. The browser is then
 * sent to an xddejs.html page beside the Referer, whose fragment points back here with op=xddejs,
 * and that second request takes the parked script out. Login issues "signature,message" tickets
 * that later ops check through OLoginManager.verifyTicket.
 */
package com.welrovex.security;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OHTTPServiceSession;
import com.welrovex.system.IRequestTarget;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.StringUtil;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

////////////////////////////////////////////////////////////////////////////////
public class OLoginManagerPage extends OPage
////////////////////////////////////////////////////////////////////////////////
{
	/**
	 * Shared by all requests: maps a reply id string to its queued script, and the xddejs op
	 * removes the entry it reads, so each queued script is handed out at most once.
	 */
	static Hashtable m_XDDEReplies = new Hashtable();
	static int g_XDDEObjectID = 0;
	
	/**
	 * Each call bumps the shared counter and returns it, so the first id is 1 and each later call
	 * returns one more.
	 */
	public synchronized int newXDDEObjectID()
	{
		g_XDDEObjectID++;
		return g_XDDEObjectID;
	}
	
	private static String jsUrl(String s)
	{
		String lower = s.toLowerCase();
		if(!lower.startsWith("http://") && !lower.startsWith("https://"))
		{
			return "about:blank";
		}
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<s.length(); i++)
		{
			char ch = s.charAt(i);
			if((ch < 128 && Character.isLetterOrDigit(ch)) || "/:.?&=#%-_~,;+@".indexOf(ch) >= 0)
			{
				sb.append(ch);
			}
			else
			{
				sb.append("\\u").append(Integer.toHexString(ch | 0x10000).substring(1));
			}
		}
		return sb.toString();
	}
	
	// true when the request's ticket was signed by this login manager for the user
	private static boolean hasTicketOf(OLoginManager loginman, Hashtable args, String user) throws Exception
	{
		// The ticket is split at its first comma into signature and message; a missing ticket or
		// one with no comma yields false at once.
		String ticket = (String) args.get("ticket");
		int comma = ticket == null ? -1 : ticket.indexOf(',');
		if(user == null || comma < 0 || !loginman.verifyTicket(ticket.substring(comma + 1), ticket.substring(0, comma)))
		{
			return false;
		}
		String[] ticket_parts = StringUtil.tokenizeList(ticket.substring(comma + 1), ',');
		for(int i=0; i<ticket_parts.length; i++)
		{
			if(ticket_parts[i].startsWith("user="))
			{
				return ticket_parts[i].substring(5).equals(user);
			}
		}
		return false;
	}
	
	/**
	 * Returns the HTTP status for the reply; op must be present, because its value is compared
	 * with equals.
	 */
	protected int outputReply
	(
		OWebBrowserServiceBroker broker,
		OMessageAddress adr,
		OutputStream reply
	)
	throws Exception
	{
		OLoginManager loginman = OLoginManager.getInstance();
		
		Hashtable args = broker.getRequestArgs();
		
		String op = (String) args.get("op");
		
		if(op.equals("downloadUserInfo"))
		{
			String user = (String) args.get("user");
			String info = loginman.lookupUserInfo(user);
			// Writes whatever lookupUserInfo returns for the user, encoded by OTypeCoder, with no
			// ticket needed.
			byte[] binfo = OTypeCoder.toBytes(info);
			reply.write(binfo);
			return 200;			
		}		
		
		if(op.equals("uploadUserInfo"))
		{
			String user = (String) args.get("user");
			String info = (String) args.get("info");
			String oldinfo = loginman.lookupUserInfo(user);
			// Without a ticket, an upload goes through only when nothing is stored yet or the new
			// info equals the stored info; changing existing info needs a ticket naming this user,
			// else 403.
			if(oldinfo != null && !oldinfo.equals(info) && !hasTicketOf(loginman, args, user))
			{
				return 403;
			}
			loginman.setUserInfo(user, info);
			return 200;			
		}		
		
		if(op.equals("unregister"))
		{
			String user = (String) args.get("user");			
			if(!hasTicketOf(loginman, args, user))
			{
				return 403;
			}
			loginman.unregisterUser(user);
			return 200;						
		}
		
		if(op.equals("reregisterconfirm"))
		{
			String user = (String) args.get("user");			
			String confirm = (String) args.get("confirm");			
			// The ticket must be valid and name this user before the confirm token is passed on.
			if(!hasTicketOf(loginman, args, user))
			{
				return 403;
			}
			loginman.reregisterUserConfirm(user, confirm);
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write("Confirmed.  You can now log in using your new password.");
			writer.flush();
			return 200;						
		}

		String referer = broker.getRequestHeader("Referer");

		int slash = referer.lastIndexOf('/');
		
		String xddejs = referer.substring(0, slash) + "/xddejs.html";
		
		String host = referer.substring(7, referer.indexOf("/", 7));
				
		if(op.equals("xddejs"))
		{
			String id = (String) args.get("id");
			// Removing rather than reading makes the stored script one-shot; a repeated or unknown
			// id gets null.
			String reply_script = (String) m_XDDEReplies.remove(id);
			System.out.println("replyscript:" + reply_script);			
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write(reply_script);
			writer.flush();
			return 200;			
		}
				
		OutputStreamWriter writer = new OutputStreamWriter(reply);
		
		String replyscript;
		String pub;
		String prv;
		String home;
		String challenge;
		int status;		
		
		writer.write("<script>\n");	
		
		if(op.equals("preregister"))
		{			
			String newkeypair = loginman.generateKeyPair();
			
			// The key pair comes back as "pub,prv" and is split at the first comma.
			int comma = newkeypair.indexOf(',');
			pub = newkeypair.substring(0, comma);
			prv = newkeypair.substring(comma + 1);
			
			replyscript = "window.parent.onPreregisterOK('" + pub + "','" + prv + "');";
			System.out.println("preregister:" + replyscript);
			
			String id = Integer.toString(newXDDEObjectID());
			m_XDDEReplies.put(id, replyscript);				
			// Sends the frame to the helper page; the fragment carries the URL that fetches this
			// reply by id.
			writer.write("document.location = '" + xddejs + "#http://" + host + "/~0.0.0/webhost/com.welrovex.security.OLoginManagerPage" +
				     "?op=xddejs&id=" + id + "';");
		}
		else if(op.equals("reregister"))
		{
			String user = (String) args.get("user");
			pub = (String) args.get("pub");
			prv = (String) args.get("prv");
			
			// A null confirm token means failure. The token is only printed to standard output and
			// never reaches the browser script.
			String confirm = loginman.reregisterUser(user, pub, prv);
			
			if(confirm == null)
			{
				replyscript = "window.parent.onRegisterFailed();";
			}
			else
			{
				replyscript = "window.parent.onRegisterOK();";
			}

			String id = Integer.toString(newXDDEObjectID());
			m_XDDEReplies.put(id, replyscript);			
			
			System.out.println("confirm:" + confirm);
				
			writer.write("document.location = '" + xddejs + "#http://" + host + "/~0.0.0/webhost/com.welrovex.security.OLoginManagerPage" +
				     "?op=xddejs&id=" + id + "';");						
		}
		else if(op.equals("register"))
		{			
			String user = (String) args.get("user");
			pub = (String) args.get("pub");
			prv = (String) args.get("prv");			
			
			boolean ok = loginman.registerUser(user, pub, prv);
			
			if(!ok)
			{
				replyscript = "window.parent.onRegisterFailed();";
			}
			else
			{
				replyscript = "window.parent.onRegisterOK();";
			}

			String id = Integer.toString(newXDDEObjectID());
			m_XDDEReplies.put(id, replyscript);			
			
			writer.write("document.location = '" + xddejs + "#http://" + host + "/~0.0.0/webhost/com.welrovex.security.OLoginManagerPage" +
				     "?op=xddejs&id=" + id + "';");						
		}
		else if(op.equals("prelogin"))
		{
			String user = (String) args.get("user");
			
			pub = loginman.getUserPublicKey(user);			
			prv = loginman.getEncryptedUserPrivateKey(user);
			home = loginman.getUserHome(user);
			challenge = loginman.generateChallenge(user);
			
			// A missing public key, private key or challenge fails the prelogin, but a null home
			// is passed through as the text null.
			if(pub == null || prv == null || challenge == null)
			{
				replyscript = "window.parent.onPreloginFailed();";
			}
			else				
			{
				replyscript = "window.parent.onPreloginOK('" + pub + "','" + prv + "','" + challenge + "','" + home + "');";
			}
			
			String id = Integer.toString(newXDDEObjectID());
			m_XDDEReplies.put(id, replyscript);			
			writer.write("document.location = '" + xddejs + "#http://" + host + "/~0.0.0/webhost/com.welrovex.security.OLoginManagerPage" +
				     "?op=xddejs&id=" + id + "';");			
		}
		else if(op.equals("login"))
		{			
			String user = (String) args.get("user");
			String resp = (String) args.get("resp");
			
			// Status -1 fails the login and 0 answers like prelogin with a fresh challenge. Any
			// other value counts as success and issues a ticket.
			status = loginman.authenticateUser(user, resp); 

			if(status == -1)
			{
				replyscript = "window.parent.onLoginFailed();";
			}
			else if(status == 0)
			{
				pub = loginman.getUserPublicKey(user);			
				prv = loginman.getEncryptedUserPrivateKey(user);
				home = loginman.getUserHome(user);
				challenge = loginman.generateChallenge(user);

				if(pub == null || prv == null || challenge == null)
				{
					replyscript = "window.parent.onPreloginFailed();";
				}
				else
				{
					replyscript = "window.parent.onPreloginOK('" + pub + "','" + prv + "','" + challenge + "','" + home + "');";
				}
			}
			else
			{
				// The ticket message ties the user to the client address of this socket and to the
				// local spot id, and the signature goes in front with a comma, the layout that
				// hasTicketOf and the open and request ops split.
				String msg = "user=" + user + 
					",ip=" + broker.m_Session.m_Socket.getInetAddress().getHostAddress() + 
					",spot=" + OPortalXP.getInstance().getSpotID();	
				String signature = loginman.signTicket(msg);								
				String ticket = signature + "," + msg;
				replyscript = "window.parent.onLoginOK('" + ticket + "');";
			}
			
			String id = Integer.toString(newXDDEObjectID());
			m_XDDEReplies.put(id, replyscript);
			writer.write("document.location = '" + xddejs + "#http://" + host + "/~0.0.0/webhost/com.welrovex.security.OLoginManagerPage" +
				     "?op=xddejs&id=" + id + "';");			
		}
		else if(op.equals("open"))
		{
			String xddeclient = (String) args.get("xddeclient");
			String szticket = (String) args.get("ticket");
						
			int comma = szticket.indexOf(',');
			String sig = szticket.substring(0, comma);
			String msg = szticket.substring(comma + 1);
						
			replyscript = "";
			
			// Only the signature is checked here; the user and address inside the message are not
			// compared.
			if(!OLoginManager.getInstance().verifyTicket(msg, sig))
			{
				replyscript = "window.parent.getSessionInstance().onOpenFailed('Ticket Invalid');\n";
			}
			else
			{	
				String hex_server_pub = loginman.getManagerPublic();
				String spotid = OPortalXP.getInstance().getSpotID();
				
				replyscript =
					"window.parent.getSessionInstance().onOpenOK('" + hex_server_pub + "');\n";				
				// On success the script replaces the parent document's body with a form whose
				// fields match the arguments the request op reads, aimed at the spot host.
				replyscript +=
					"html = \"<form id='form1' action='http://" + spotid + ":23460/~0.0.0/webhost/com.welrovex.security.OLoginManagerPage'>" +
					"<input id='op' name='op'/>" +
					"<input id='xddeclient' name='xddeclient'/>" +
					"<input id='target' name='target'/>" +
					"<input id='ticket' name='ticket'/>" +
					"<input id='content' name='content'/>" +					
					"</form>\";\n";
				replyscript +=
					"document.body.innerHTML = html;\n";
			}
			
			// A null or empty xddeclient writes the script inline; otherwise it is parked and the
			// browser goes to the client URL with "spotid,id" as fragment.
			if(xddeclient != null && !xddeclient.equals(""))
			{
				String id = Integer.toString(newXDDEObjectID());
				m_XDDEReplies.put(id, replyscript);
				String spotid = OPortalXP.getInstance().getSpotID();
				writer.write("document.location = '" + jsUrl(xddeclient) + "#" + spotid + "," + id + "';\n");
			}
			else
			{
				writer.write(replyscript);
			}
		}
		else if(op.equals("request"))
		{
			String target = (String) args.get("target");
			String ticket = (String) args.get("ticket");
			String cmd = (String) args.get("cmd");
			String content = (String) args.get("content");
			String xddeclient = (String) args.get("xddeclient");
			
			OSecureMessage secure_message = new OSecureMessage();
			// Decryption sits outside the try, so a failure here is thrown from outputReply rather
			// than reported through onRequestFailed.
			secure_message.decode(content);
			byte[] bcontent = secure_message.decrypt(loginman.getManagerPrivate());
			
			replyscript = "";
			try
			{
				int comma = ticket.indexOf(',');
				String sig = ticket.substring(0, comma);
				String msg = ticket.substring(comma + 1);
				
				if(!OLoginManager.getInstance().verifyTicket(msg, sig))
				{
					throw new Exception("The ticket is invalid.");
				}
				
				String[] ticket_parts = StringUtil.tokenizeList(msg, ',');
				String ticket_user = null;
				String ticket_ip = null;
				for(int i=0; i<ticket_parts.length; i++)
				{
					// Each ticket part is split on '=' to pick out the user and ip values.
					String[] pairs = StringUtil.tokenizeList(ticket_parts[i], '=');
					if(pairs[0].equals("user"))
					{
						ticket_user = pairs[1];
					}
					else if(pairs[0].equals("ip"))
					{
						ticket_ip = pairs[1];
					}
				}
				
				// A request must come from the same client address that was recorded in the ticket
				// at login.
				if(!ticket_ip.equals(broker.m_Session.m_Socket.getInetAddress().getHostAddress()))
				{
					throw new Exception("The IP address does not match the ticket.");
				}				
				
				// The target class is loaded by name and built with its no-argument constructor;
				// it must implement IRequestTarget.
				Class c = Class.forName(target);
				IRequestTarget reqtarget = (IRequestTarget) c.newInstance();
				byte[] breply = reqtarget.doRequest(ticket_user, cmd, bcontent);
				OSecureMessage secure_reply = new OSecureMessage();
				// The reply is encrypted with the seed recovered from the incoming message, so the
				// caller can decrypt it with its own seed.
				secure_reply.encryptWithSeed(secure_message.m_DecryptedSeed, breply);
																
				replyscript = "window.parent.getSessionInstance().onRequestOK('" +
					secure_reply.m_EncryptedMessage + "'," + 
					secure_reply.m_MessageSize + "," +
					secure_reply.m_Checksum + ");\n";
			}
			catch(Exception e)
			{
				// Any failure in verification, class loading or the target's work becomes
				// onRequestFailed carrying the exception message.
				replyscript = "window.parent.getSessionInstance().onRequestFailed('" + e.getMessage() + "');\n";
			}
			
			if(xddeclient != null && !xddeclient.equals(""))
			{
				String id = Integer.toString(newXDDEObjectID());
				m_XDDEReplies.put(id, replyscript);
				String spotid = OPortalXP.getInstance().getSpotID();
				writer.write("document.location = '" + jsUrl(xddeclient) + "#" + spotid + "," + id + "';\n");
			}
			else
			{
				writer.write(replyscript);
			}
		}		
		// Closes the script block that was opened for all the script-writing ops.
		writer.write("</script>\n");				
		
		writer.flush();
				
		return 200;
	}
}
