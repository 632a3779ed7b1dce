/*
 * Maps WebDAV operations onto the web storage server as the user returned by getRootUser, always
 * on the "root" home. A trailing "/" alone marks a folder, so isFolder is a string test and
 * toStoragePath adds the slash for stored folders. Recursive copy and delete walk listFolder, and
 * a folder move is a copy followed by a delete. ETags and last-modified dates both come from
 * getTime, which reads item timestamps from folder listings and the catalog.
 */
package com.welrovex.server;

import com.welrovex.client.OTypeCoder;
import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.system.MultiStatus;
import com.welrovex.system.URIUtil;
import com.welrovex.webstore.IItem;
import com.welrovex.webstore.OWebDocumentItem;
import com.welrovex.webstore.OWebStorageServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * WebDAV paths are the storage paths of the root home of the portal's web store; folders end with "/".
 */
public class OWebDAVStorageShell
{
static final String HOME = "root";

OWebDAVServerSessionListener m_Broker;
OWebStorageServer m_Storage = OWebStorageServer.getDefaultInstance();
IUser m_User = OUserManager.getInstance().getRootUser();

public OWebDAVStorageShell(OWebDAVServerSessionListener broker)
{
	m_Broker = broker;
}

/** Takes a request path or a Destination URL; a path naming a stored folder without its final "/" gets it. */
public String toStoragePath(String davpath) throws Exception
{
	String path = new URI(davpath).getPath();
	if(!path.endsWith("/") && m_Storage.hasFolder(m_User, HOME, path + "/"))
		return path + "/";
	return path;
}

public String toWebDAVPath(String storage_path)
{
	return URIUtil.escapeURI(storage_path, "-_.!~*'()/");
}

/**
 * Reads the whole source into memory and creates the destination from it.
 */
public void copyDocument(String src, String dest) throws Exception
{
	byte[] doc = getDocumentAsBytes(src);
	newDocumentAsBytes(dest, doc, 0, doc.length);
}

public void copyFolder(String src, String dest, MultiStatus mstatus) throws Exception
{
	// An existing destination folder is deleted first, so a copy replaces it rather than merging
	// into it.
	if(exists(dest))
		deleteFolder(dest, mstatus);
	newFolder(dest, null);
	String[] children = listFolder(src);
	for(int i=0;i<children.length;i++)
	{
		// A child's target is the destination plus the child path after the source prefix, e.g.
		// copying /a/ to /b/ maps /a/x/ to /b/x/.
		String target = dest + children[i].substring(src.length());
		if(isFolder(children[i]))
			copyFolder(children[i], target, mstatus);
		else
			copyDocument(children[i], target);
	}
}

public void deleteDocument(String doc) throws Exception
{
	m_Storage.deleteDocument(m_User, HOME, doc);
}

/**
 * Empties the folder depth-first before deleting the folder itself.
 */
public void deleteFolder(String path,MultiStatus status) throws Exception
{
	String[] children = listFolder(path);
	for(int i=0;i<children.length;i++)
	{
		if(isFolder(children[i]))
			deleteFolder(children[i], status);
		else
			deleteDocument(children[i]);
	}
	m_Storage.deleteFolder(m_User, HOME, path);
}

/** Binary documents, or else the text of text documents. */
public byte[] getDocumentAsBytes(String path) throws Exception
{
	byte[] doc = m_Storage.loadDocumentAsBinary(m_User, HOME, path);
	// An empty binary result is read as a text document instead, and its text is converted to
	// bytes.
	if(doc.length == 0)
		doc = OTypeCoder.toBytes(m_Storage.loadDocumentAsText(m_User, HOME, path));
	return doc;
}

public String getETag(String path) throws Exception
{
	// The ETag is the modification time in hex inside double quotes, so a time of 255 gives ff in
	// quotes.
	return "\"" + Long.toHexString(getTime(path)) + "\"";
}

public Date getLastModified(String path) throws Exception
{
	return new Date(getTime(path));
}

/** A document's time is its entry's in its folder; a folder's the later of its own and its catalog entry's. */
long getTime(String path) throws Exception
{
	if(isFolder(path))
		return Math.max(m_Storage.loadFolder(m_User, HOME, path).getLastModified(),
			getTime(m_Storage.loadCatalog(m_User, HOME, "/").listFolders(new String[0]), path));
	// A document is looked up by name in its parent folder: "/a/f.txt" splits at index 3 into
	// "/a/" and "f.txt".
	int delim = path.lastIndexOf("/") + 1;
	return getTime(m_Storage.loadFolder(m_User, HOME, path.substring(0, delim)).listDocuments(new String[0]), path.substring(delim));
}

/**
 * Linear search by exact name; a missing item gives 0.
 */
static long getTime(IItem[] items, String name)
{
	for(int i=0;i<items.length;i++)
		if(items[i].getName().equals(name))
			return items[i].getLastModified();
	return 0;
}

public boolean exists(String path) throws Exception
{
	// The root always exists; other paths are checked as folder or document according to their
	// trailing slash.
	if(path.equals("/"))
		return true;
	if(isFolder(path))
		return m_Storage.hasFolder(m_User, HOME, path);
	return m_Storage.hasDocument(m_User, HOME, path);
}

/**
 * Scans each catalog folder and its direct children only, computing every ETag again; "*" matches
 * as soon as any folder exists.
 */
public boolean existsETag(String etag) throws Exception
{
	IItem[] folders = m_Storage.loadCatalog(m_User, HOME, "/").listFolders(new String[0]);
	for(int i=0;i<folders.length;i++)
	{
		if(etag.equals("*") || etag.equals(getETag(folders[i].getName())))
			return true;
		String[] children = listFolder(folders[i].getName());
		for(int j=0;j<children.length;j++)
			if(etag.equals(getETag(children[j])))
				return true;
	}
	return false;
}

/** The storage paths of the folder's subfolders and documents. */
public String[] listFolder(String path) throws Exception
{
	ArrayList list = new ArrayList();
	// Subfolder names from the catalog are used as full paths, while document names are relative
	// and get the folder path prefixed.
	OWebDocumentItem[] folders = m_Storage.loadCatalog(m_User, HOME, "/").listSubFolders(path);
	for(int i=0;i<folders.length;i++)
		list.add(folders[i].getName());
	IItem[] docs = m_Storage.loadFolder(m_User, HOME, path).listDocuments(new String[0]);
	for(int i=0;i<docs.length;i++)
		list.add(path + docs[i].getName());
	return (String[])list.toArray(new String[list.size()]);
}

public boolean isFolder(String path) throws Exception
{
	return path.endsWith("/");
}

public boolean isAncestorOrSelf(String src,String dest)  throws Exception
{
	return dest.equals(src) || (isFolder(src) && dest.startsWith(src));
}

public void moveFolder(String src, String dest,MultiStatus mstatus) throws Exception
{
	copyFolder(src, dest, mstatus);
	deleteFolder(src, mstatus);
}

public void moveDocument(String src, String dest) throws Exception
{
	m_Storage.moveDocument(m_User, HOME, src, dest);
}

public void newDocumentAsBytes(String path,byte[] content,int begin,int len) throws Exception
{
	m_Storage.newDocument(m_User, HOME, path);
	setDocumentAsBytes(path, content, begin, len);
}

public void newFolder(String name,String type) throws Exception
{
	m_Storage.newFolder(m_User, HOME, name.endsWith("/") ? name : name + "/");
}

public void setDocumentAsBytes(String path,byte[] content,int begin,int len) throws Exception
{
	// Stores only the slice from begin up to begin+len.
	m_Storage.saveDocumentAsBinary(m_User, HOME, path, Arrays.copyOfRange(content, begin, begin + len));
}

}
