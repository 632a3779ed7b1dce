/*
 * Stand-in for cz.dhl (JvFTP), which no package registry serves: a file or folder on the FTP server
 * of an Ftp session, read and written through commons-net.
 */
package cz.dhl.ftp;

import cz.dhl.io.CoFile;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpFile implements CoFile
{
	final String m_Path;
	final Ftp m_Ftp;
	Boolean m_IsDirectory;

	public FtpFile(String path, Ftp client)
	{
		m_Path = path;
		m_Ftp = client;
	}

	public String getName()
	{
		return m_Path.substring(m_Path.lastIndexOf('/') + 1);
	}

	public boolean isDirectory()
	{
		if (m_IsDirectory == null) {
			FTPClient client = m_Ftp.m_Client;
			try {
				String cwd = client.printWorkingDirectory();
				m_IsDirectory = client.changeWorkingDirectory(m_Path);
				if (m_IsDirectory) client.changeWorkingDirectory(cwd);
			} catch (IOException e) {
				return false;
			}
		}
		return m_IsDirectory;
	}

	public CoFile[] listCoFiles()
	{
		try {
			FTPFile[] files = m_Ftp.m_Client.listFiles(m_Path);
			java.util.ArrayList<CoFile> list = new java.util.ArrayList<CoFile>();
			for (FTPFile f : files) {
				if (f == null || f.getName().equals(".") || f.getName().equals("..")) continue;
				FtpFile file = (FtpFile) child(f.getName());
				file.m_IsDirectory = f.isDirectory();
				list.add(file);
			}
			return list.toArray(new CoFile[0]);
		} catch (IOException e) {
			return null;
		}
	}

	public CoFile child(String name)
	{
		return new FtpFile(m_Path.endsWith("/") ? m_Path + name : m_Path + "/" + name, m_Ftp);
	}

	public boolean mkdirs()
	{
		try {
			String[] parts = m_Path.split("/");
			String path = m_Path.startsWith("/") ? "/" : "";
			for (String part : parts) {
				if (part.isEmpty()) continue;
				path += part;
				m_Ftp.m_Client.makeDirectory(path);	// fails harmlessly where it exists
				path += "/";
			}
			m_IsDirectory = null;
			return isDirectory();
		} catch (IOException e) {
			return false;
		}
	}

	public InputStream openInput() throws IOException
	{
		InputStream in = m_Ftp.m_Client.retrieveFileStream(m_Path);
		if (in == null) throw new IOException(m_Ftp.m_Client.getReplyString().trim());
		return new FilterInputStream(in) {
			public void close() throws IOException
			{
				super.close();
				m_Ftp.m_Client.completePendingCommand();
			}
		};
	}

	public OutputStream openOutput() throws IOException
	{
		int slash = m_Path.lastIndexOf('/');
		if (slash > 0) new FtpFile(m_Path.substring(0, slash), m_Ftp).mkdirs();
		OutputStream out = m_Ftp.m_Client.storeFileStream(m_Path);
		if (out == null) throw new IOException(m_Ftp.m_Client.getReplyString().trim());
		return new FilterOutputStream(out) {
			public void write(byte[] b, int off, int len) throws IOException
			{
				out.write(b, off, len);
			}

			public void close() throws IOException
			{
				super.close();
				if (!m_Ftp.m_Client.completePendingCommand()) throw new IOException(m_Ftp.m_Client.getReplyString().trim());
			}
		};
	}
}
