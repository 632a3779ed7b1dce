/*
 * Stand-in for cz.dhl (JvFTP), which no package registry serves: a file or folder on this machine.
 */
package cz.dhl.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFile implements CoFile
{
	final File m_File;

	public LocalFile(String path)
	{
		m_File = new File(path);
	}

	public long lastModified()
	{
		return m_File.lastModified();
	}

	public String getName()
	{
		return m_File.getName();
	}

	public boolean isDirectory()
	{
		return m_File.isDirectory();
	}

	public CoFile[] listCoFiles()
	{
		File[] files = m_File.listFiles();
		if (files == null) return null;
		CoFile[] list = new CoFile[files.length];
		for (int i = 0; i < files.length; i++) list[i] = new LocalFile(files[i].getPath());
		return list;
	}

	public CoFile child(String name)
	{
		return new LocalFile(new File(m_File, name).getPath());
	}

	public boolean mkdirs()
	{
		return m_File.mkdirs() || m_File.isDirectory();
	}

	public InputStream openInput() throws IOException
	{
		return new FileInputStream(m_File);
	}

	public OutputStream openOutput() throws IOException
	{
		m_File.getAbsoluteFile().getParentFile().mkdirs();
		return new FileOutputStream(m_File);
	}
}
