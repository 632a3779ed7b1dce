/*
 * Stand-in for the FTP library cz.dhl (JvFTP), which no package registry serves: only the members
 * the project calls, with the FTP work handed on to commons-net (see cz.dhl.ftp.Ftp).
 * A CoFile is a local or remote file or folder that CoLoad copies between.
 */
package cz.dhl.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CoFile
{
	String getName();

	boolean isDirectory();

	/** The entries of this folder, null when it can't be listed. */
	CoFile[] listCoFiles();

	/** The entry of that name in this folder. */
	CoFile child(String name);

	/** Makes this folder and its missing parents; true when it then exists. */
	boolean mkdirs();

	InputStream openInput() throws IOException;

	/** Opens the file for writing, making its missing parent folders. */
	OutputStream openOutput() throws IOException;
}
