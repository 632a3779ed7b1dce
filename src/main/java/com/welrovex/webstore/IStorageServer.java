/*
 * Storage operations a server performs for a user; each takes the acting IUser and a caller string
 * and declares Exception for failures. Catalogs, folders and documents are named by strings. Loads
 * return ICatalog, IFolder, text or bytes, and the existence checks return booleans. Keyword calls
 * take or return string arrays, and backup and restore calls move byte arrays.
 */
package com.welrovex.webstore;

import com.welrovex.security.IUser;
import com.welrovex.system.OMessageHandler;

public interface IStorageServer 
{
	void login(IUser user, String caller, String session) throws Exception;
	void logout(IUser user, String caller) throws Exception;
	ICatalog loadCatalog(IUser user, String caller, String name) throws Exception;
	IFolder loadFolder(IUser user, String caller, String foldername) throws Exception;
	void newFolder(IUser user, String caller, String foldername) throws Exception;
	void deleteFolder(IUser user, String caller, String foldername) throws Exception;	
	void newDocument(IUser user, String caller, String name) throws Exception;
	void deleteDocument(IUser user, String caller, String name) throws Exception;
	/**
	 * A move names only the document and a single target, whereas the listener callbacks for a
	 * move receive both a source and a destination folder.
	 */
	void moveDocument(IUser user, String caller, String name, String target) throws Exception;
	String loadDocumentAsText(IUser user, String caller, String name) throws Exception;
	void saveDocumentAsText(IUser user, String caller, String name, String value) throws Exception;
	byte[] loadDocumentAsBinary(IUser user, String caller, String name) throws Exception;
	void saveDocumentAsBinary(IUser user, String caller, String name, byte[] value) throws Exception;
	boolean hasDocument(IUser user, String caller, String name) throws Exception;
	boolean hasFolder(IUser user, String caller, String name) throws Exception;
	void addDocumentKeywords(IUser user, String caller, String name, String[] keywords) throws Exception;
	void addFolderKeywords(IUser user, String caller, String name, String[] keywords) throws Exception;
	void removeDocumentKeywords(IUser user, String caller, String name, String[] keywords) throws Exception;
	void removeFolderKeywords(IUser user, String caller, String name, String[] keywords) throws Exception;
	String[] listDocumentKeywords(IUser user, String caller, String name) throws Exception;
	String[] listFolderKeywords(IUser user, String caller, String name) throws Exception;	
	/**
	 * Backup calls return a byte array at document, folder or catalog level, and the restore calls
	 * below accept a byte array at the same three levels.
	 */
	byte[] backupDocument(IUser user, String caller, String name) throws Exception;		
	byte[] backupFolder(IUser user, String caller, String name) throws Exception;
	byte[] backupCatalog(IUser user, String caller, String name) throws Exception;
	void restoreDocument(IUser user, String caller, String name, byte[] value) throws Exception;
	void restoreFolder(IUser user, String caller, String name, byte[] value) throws Exception;
	void restoreCatalog(IUser user, String caller, String name, byte[] value) throws Exception;	
	/**
	 * Results are reported through the two OMessageHandler arguments, not through a return value.
	 */
	void doCommand(IUser user, String caller, String name, String command, OMessageHandler out, OMessageHandler err) throws Exception;	
}
