/*
 * Acts as the storage backend that initAdministrator registers under the name "welrovex". It keeps
 * no data of its own: loadCatalog and loadFolder wrap a new, empty web document, and every other
 * operation does nothing or returns a fixed empty result. Callers should expect "" for text, null
 * for binary, keyword and backup data, and false for existence checks.
 */
package com.welrovex.admin;

import com.welrovex.security.IUser;
import com.welrovex.system.OMessageHandler;
import com.welrovex.webstore.ICatalog;
import com.welrovex.webstore.IFolder;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OCatalog;
import com.welrovex.webstore.OFolder;
import com.welrovex.webstore.OWebDocument;

public class OPortalAdministratorStorageServer implements IStorageServer
{
	public void login(IUser user, String userhome, String ticket) throws Exception
    {

    }
	
	public void logout(IUser user, String userhome) throws Exception
    {

    }

    /**
     * The catalog XML argument is not read; each call returns a catalog for the user home backed
     * by a new, empty document.
     */
    public ICatalog loadCatalog(IUser user, String userhome, String catalogxml) throws Exception
    {
        OWebDocument doc = new OWebDocument();
        OCatalog catalog=new OCatalog(userhome, doc);
        return catalog;
    }

    /**
     * Unlike loadCatalog, this passes the folder XML through to OFolder, again over a new, empty
     * document.
     */
    public IFolder loadFolder(IUser user, String userhome, String folderxml) throws Exception
    {
        OWebDocument doc = new OWebDocument();
        OFolder folder=new OFolder(userhome, folderxml, doc);
        return folder;
    }

    /**
     * Create, delete and move calls return without effect, so nothing is stored.
     */
    public void newFolder(IUser user, String userhome, String folderxml) throws Exception
    {

    }

    public void deleteFolder(IUser user, String userhome, String folderxml) throws Exception
    {

    }

    public void newDocument(IUser user, String userhome, String documentxml) throws Exception
    {

    }

    public void deleteDocument(IUser user, String userhome, String documentxml) throws Exception
    {

    }

    public void moveDocument(IUser user, String userhome, String documentxml, String targetfolderxml) throws Exception
    {
    }
    
    /**
     * Text loads return an empty string, while binary loads return null.
     */
    public String loadDocumentAsText(IUser user, String userhome, String documentxml) throws Exception
    {
        return "";
    }

    public void saveDocumentAsText(IUser user, String userhome, String documentxml, String value) throws Exception
    {
        
    }

    public byte[] loadDocumentAsBinary(IUser user, String userhome, String documentxml) throws Exception
    {
        return null;
    }

    public void saveDocumentAsBinary(IUser user, String userhome, String documentxml, byte[] value) throws Exception
    {
    }

    /**
     * Reports every document and folder as absent.
     */
    public boolean hasDocument(IUser user, String userhome, String documentxml) throws Exception
    {
        return false;
    }

    public boolean hasFolder(IUser user, String userhome, String folderxml) throws Exception
    {
        return false;
    }

    public void addDocumentKeywords(IUser user, String userhome, String documentxml, String[] keywords) throws Exception
    {
    }

    public void addFolderKeywords(IUser user, String userhome, String folderxml, String[] keywords) throws Exception
    {
    }

    public void removeDocumentKeywords(IUser user, String userhome, String documentxml, String[] keywords) throws Exception
	{
	}

    public void removeFolderKeywords(IUser user, String userhome, String folderxml, String[] keywords) throws Exception
	{
	}

    /**
     * Keyword and backup queries return null, not an empty array.
     */
    public String[] listDocumentKeywords(IUser user, String userhome, String documentxml) throws Exception
    {
		return null;
	}

    public String[] listFolderKeywords(IUser user, String userhome, String foldertxml) throws Exception
	{
		return null;
	}

    public byte[] backupDocument(IUser user, String userhome, String documentxml) throws Exception
    {
		return null;
	}

    public byte[] backupFolder(IUser user, String userhome, String folderxml) throws Exception
	{
		return null;
	}

    public byte[] backupCatalog(IUser user, String userhome, String scopexml) throws Exception
	{
		return null;
	}

    public void restoreDocument(IUser user, String userhome, String documentxml, byte[] image) throws Exception
	{
    }

    public void restoreFolder(IUser user, String userhome, String folderxml, byte[] image) throws Exception
	{
    }

    public void restoreCatalog(IUser user, String userhome, String scopexml, byte[] image) throws Exception
	{
    }

	/**
	 * Storage commands are accepted and ignored, and the reply is left unchanged.
	 */
	public void doCommand(IUser user, String userhome, String path, String op, OMessageHandler request, OMessageHandler reply) throws Exception
    {
    }
}
