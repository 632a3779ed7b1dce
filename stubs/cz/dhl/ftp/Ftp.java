/*
 * Stand-in for the FTP library cz.dhl (JvFTP), which no package registry serves: an FTP client
 * session that hands the protocol work on to commons-net's FTPClient (passive, binary).
 */
package cz.dhl.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class Ftp
{
	final FTPClient m_Client = new FTPClient();

	public boolean connect(String host, int port) throws IOException
	{
		m_Client.connect(host, port);
		if (FTPReply.isPositiveCompletion(m_Client.getReplyCode())) return true;
		m_Client.disconnect();
		return false;
	}

	/** False when the server asks to try again later; the server's answer is thrown when it refuses. */
	public boolean login(String user, String pass) throws IOException
	{
		if (m_Client.login(user, pass)) {
			m_Client.enterLocalPassiveMode();
			return m_Client.setFileType(FTP.BINARY_FILE_TYPE);
		}
		if (FTPReply.isNegativePermanent(m_Client.getReplyCode())) throw new IOException(m_Client.getReplyString().trim());
		return false;
	}

	public void disconnect()
	{
		try {
			if (m_Client.isConnected()) {
				m_Client.logout();
				m_Client.disconnect();
			}
		} catch (IOException e) {
			// the session is over either way
		}
	}
}
