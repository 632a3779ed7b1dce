/*
 * Maps web-style paths onto a local directory tree and serves folder listings, folder catalogs and
 * document reads and writes from it. Every method that takes a path first passes it through
 * resolveLocalPath. That method drops the m_WebPath prefix, appends the rest to m_LocalPath, and
 * rejects any result whose canonical form falls outside the canonical local root. Text loads and
 * saves pick a charset by sniffing the file's first byte, so a text file written back keeps the
 * encoding it was read with. Catalogs come from a recursive walk over subdirectories.
 */
package com.welrovex.webstore;

import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.system.OMessageHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;

public class OHostFileServer implements IQueryServer, IStorageServer {
	/**
	 * Prefix that is cut off incoming paths by length alone, so every path is expected to start
	 * with it; with "/" the path "/docs/a.txt" becomes "docs/a.txt".
	 */
	public String m_WebPath = "/";
	/**
	 * The remainder of a web path is appended here with no separator added, so this root must end
	 * with a slash.
	 */
	public String m_LocalPath = "c:/flex201_documentation/";

	public String normalizeQuery(HashMap params) throws Exception {
		return null;
	}

	/**
	 * Joins the root and the path remainder, then compares canonical forms, so ".." segments and
	 * symbolic links are resolved before the containment test. A path shorter than m_WebPath
	 * throws from substring, and a null path throws NullPointerException. The returned string is
	 * the joined path, not its canonical form.
	 */
	private String resolveLocalPath(String path) throws Exception {
		String filepath = m_LocalPath + path.substring(m_WebPath.length());
		String base = new File(m_LocalPath).getCanonicalPath();
		String target = new File(filepath).getCanonicalPath();
		// Canonical paths normally lack a trailing separator. Adding one stops a sibling such as
		// "c:/flex201_documentation2" from passing the startsWith test.
		if (!base.endsWith(File.separator))
			base += File.separator;
		// The first test admits the root folder itself, whose canonical form has no trailing
		// separator.
		if (!target.equals(base.substring(0, base.length() - 1))
				&& !target.startsWith(base))
			throw new SecurityException("Path outside of local folder: " + path);
		return filepath;
	}

	/**
	 * Reads "op", "home" and "path" from the parameters. The path is resolved before the op is
	 * examined, so a path outside the root throws whatever the op is, and a null op throws
	 * NullPointerException. Only "queryFolder" produces items; every other op returns null.
	 */
	public OQueryResultItem[] execQuery(HashMap params) throws Exception {
		String op = (String) params.get("op");
		String userhome = (String) params.get("home");
		String path = (String) params.get("path");

		String filepath = this.resolveLocalPath(path);
		if (op.equals("queryFolder")) {
			try {
				File file = new File(filepath);
				// listFiles returns null when the path is not a readable directory; files.length
				// then throws, the catch below prints it, and the method returns null.
				File files[] = file.listFiles(new OHostFileSelector(OHostFileSelector.TYPE_FILE_SELECTOR));
				OQueryResultItem results[] = new OQueryResultItem[files.length];
				for (int i = 0; i < files.length; i++) {
					results[i] = new OQueryResultItem();
					results[i].m_Properties.put("Name", files[i].getName());
					// Last-modified time is stored as milliseconds since the epoch in decimal, and
					// every item gets the same fixed "Document" keyword.
					results[i].m_Properties.put("LastModified", Long
							.toString(files[i].lastModified()));
					results[i].m_Properties.put("Keywords", "Document");
				}
				return results;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (op.equals("search")) {

		}
		return null;
	}

	public void login(IUser user, String userhome, String ticket)
			throws Exception {
	}

	public void logout(IUser user, String userhome) throws Exception {
	}

	/**
	 * Adds one catalog folder for each subdirectory at any depth below path; the starting folder
	 * itself is not added here.
	 */
	public OCatalog loadCatalog(IUser user, String userhome, String path)
			throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		OCatalog catalog = new OCatalog(null);
		this.enumerateFolders(catalog, file, path);
		return catalog;
	}

	/**
	 * Depth-first, so each parent folder is added before its children. Names are appended directly
	 * to path, so path must end in "/": "/docs/" + "img" gives "/docs/img/". An unreadable
	 * directory makes listFiles return null and the loop throw.
	 */
	private void enumerateFolders(OCatalog catalog, File file, String path)
			throws Exception {
		File[] dirs = file.listFiles(new OHostFileSelector(OHostFileSelector.TYPE_DIR_SELECTOR));
		for (int i = 0; i < dirs.length; i++) {
			String dirpath = path + dirs[i].getName() + "/";
			catalog.newFolder(dirpath);
			this.enumerateFolders(catalog, dirs[i], dirpath);
		}
	}

	public OFolder loadFolder(IUser user, String userhome, String path)
			throws Exception {
		return null;
	}

	public void newFolder(IUser user, String userhome, String path)
			throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		// Also creates missing parent folders; the boolean result is not checked, so a failure
		// raises no exception.
		file.mkdirs();
	}

	public void deleteFolder(IUser user, String userhome, String path)
			throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		// File.delete removes a directory only when it is empty; otherwise it returns false and
		// nothing is thrown.
		file.delete();
	}

	public void newDocument(IUser user, String userhome, String path)
			throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		// FileWriter creates the file or truncates an existing one, so closing it at once leaves
		// an empty document.
		FileWriter writer = new FileWriter(file);
		writer.flush();
		writer.close();
	}

	public void moveDocument(IUser user, String userhome, String oldpath,
			String newpath) throws Exception {
		String oldfilepath = this.resolveLocalPath(oldpath);
		String newfilepath = this.resolveLocalPath(newpath);
		File oldfile = new File(oldfilepath);
		File newfile = new File(newfilepath);
		// Both ends are checked against the root; renameTo's boolean result is not checked.
		oldfile.renameTo(newfile);
	}

	public void deleteDocument(IUser user, String userhome, String path)
			throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		file.delete();
	}

	public boolean hasDocument(IUser user, String userhome, String path)
			throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		// exists is true for directories too, so a folder path also answers true here.
		return file.exists();
	}

	public boolean hasFolder(IUser user, String userhome, String path)
			throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		return file.exists();
	}

	public String loadDocumentAsText(IUser user, String userhome, String path)
			throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		// This first stream is used only to read one byte for charset detection. It is closed and
		// the file reopened so decoding starts at byte zero.
		FileInputStream fis = new FileInputStream(file);
		String charset = this.detectCharset(fis);
		fis.close();
		StringBuffer buf = new StringBuffer();
		char[] cbuf = new char[4096];
		fis = new FileInputStream(file);
		Reader reader = new InputStreamReader(fis, charset);
		while (true) {
			int readsize = reader.read(cbuf, 0, cbuf.length);
			// read returns -1 at end of input; it cannot return 0 here because the requested
			// length is never zero.
			if (readsize <= 0)
				break;
			buf.append(cbuf, 0, readsize);
		}
		reader.close();
		return buf.toString();
	}

	public void saveDocumentAsText(IUser user, String userhome, String path,
			String value) throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		Writer writer;
		// length is 0 both for an empty file and for a missing one, so both take the
		// platform-default FileWriter branch.
		if (file.length() > 0) {
			FileInputStream fis = new FileInputStream(file);
			// The charset must be read before FileOutputStream opens the file, because opening it
			// truncates the file and would leave no byte to sniff.
			String charset = this.detectCharset(fis);
			fis.close();
			writer = new OutputStreamWriter(new FileOutputStream(file), charset);
		} else {
			writer = new FileWriter(file);
		}
		writer.write(value);
		writer.close();
	}

	public byte[] loadDocumentAsBinary(IUser user, String userhome, String path)
			throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bbuf = new byte[4096];
		// The whole file is copied into memory in 4096-byte chunks.
		InputStream input = new BufferedInputStream(new FileInputStream(file));
		while (true) {
			int readsize = input.read(bbuf, 0, bbuf.length);
			if (readsize <= 0)
				break;
			bos.write(bbuf, 0, readsize);
		}
		input.close();
		return bos.toByteArray();
	}

	public void saveDocumentAsBinary(IUser user, String userhome, String path,
			byte[] value) throws Exception {
		String filepath = this.resolveLocalPath(path);
		File file = new File(filepath);
		// Creates the file or truncates it before writing the full array.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(value);
		fos.close();
	}

	public byte[] backupDocument(IUser user, String userhome, String path)
			throws Exception {
		return null;
	}

	public byte[] backupFolder(IUser user, String userhome, String path)
			throws Exception {
		return null;
	}

	public byte[] backupCatalog(IUser user, String userhome, String scope)
			throws Exception {
		return null;
	}

	public void restoreDocument(IUser user, String userhome, String path,
			byte[] image) throws Exception {
	}

	public void restoreFolder(IUser user, String userhome, String path,
			byte[] image) throws Exception {
	}

	public void restoreCatalog(IUser user, String userhome, String scope,
			byte[] image) throws Exception {
	}

	public void addDocumentKeywords(IUser user, String userhome, String path,
			String[] keywords) throws Exception {
	}

	public void addFolderKeywords(IUser user, String userhome, String path,
			String[] keywords) throws Exception {
	}

	public void removeDocumentKeywords(IUser user, String userhome,
			String path, String[] keywords) throws Exception {
	}

	public void removeFolderKeywords(IUser user, String userhome, String path,
			String[] keywords) throws Exception {
	}

	public String[] listDocumentKeywords(IUser user, String userhome,
			String path) throws Exception {
		return null;
	}

	public String[] listFolderKeywords(IUser user, String userhome, String path)
			throws Exception {
		return null;
	}

	public void doCommand(IUser user, String userhome, String path, String op,
			OMessageHandler request, OMessageHandler reply) throws Exception {
	}

	/**
	 * Consumes one byte from input and never resets it, so callers must reopen the file before
	 * decoding. The byte is matched against the first byte of the standard byte-order marks: 0xEF
	 * maps to UTF-8, 0xFE to UTF-16, and 0xFF to little-endian UTF-16 with a BOM. Any other value,
	 * including -1 for an empty stream, maps to ISO-8859-1. Only this one byte is examined, so any
	 * file starting with 0xEF is decoded as UTF-8.
	 */
	public String detectCharset(InputStream input) throws Exception {
		int b0 = input.read();
		if (b0 == 0xEF) {
			return "UTF-8";
		} else if (b0 == 0xFE) {
			return "UTF-16";
		} else if (b0 == 0xFF) {
			return "x-UTF-16LE-BOM";
		} else {
			return "ISO8859_1";
		}
	}

	/**
	 * Loads two files as text under the root user and compares them character by character over
	 * the length of a. It prints "WRONG" and the index at the first mismatch, otherwise the code
	 * points of b's last two characters. If b is shorter than a, charAt throws.
	 */
	public static void main(String[] args) throws Exception {
		IUser rootuser = OUserManager.getInstance().getRootUser();
		OHostFileServer server = new OHostFileServer();
		String a = server.loadDocumentAsText(rootuser, "", "/fds2javadoc/a.bin");
		String b = server.loadDocumentAsText(rootuser, "", "/fds2javadoc/b.bin");
		for (int i = 0; i < a.length(); i++) {
			char c = a.charAt(i);
			char c2 = b.charAt(i);
			if (c != c2) {
				System.out.println("WRONG" + i);
				return;
			}
		}
		System.out.println((int)b.charAt(b.length() - 2));
		System.out.println((int)b.charAt(b.length() - 1));
	}
}
