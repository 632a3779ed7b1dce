/*
 * Callback contract for observing storage operations on behalf of a user. Every method receives
 * the acting IUser and a caller string, and may throw Exception. Each operation has a plain
 * callback and an OK-suffixed one of the same name; where the operation yields something, the OK
 * form also carries it, such as the loaded ICatalog or IFolder, a document's text or bytes, a
 * keyword array or an exists flag. Move and copy are split into two phases, cut or copy and then
 * paste, and each phase has its own OK callback.
 */
package com.welrovex.webstore;

import com.welrovex.security.IUser;
import com.welrovex.system.OMessageHandler;

public interface IStorageListener 
{
	/**
	 * Only the login and catalog-loading callbacks carry a session string; the logout callbacks
	 * get just the user and caller.
	 */
	void onLogin(IUser user, String caller, String session) throws Exception;
	void onLoginOK(IUser user, String caller, String session) throws Exception;

	void onLogout(IUser user, String caller) throws Exception;
	void onLogoutOK(IUser user, String caller) throws Exception;

	void onLoadCatalog(IUser user, String caller, String session) throws Exception;
	void onLoadCatalogOK(IUser user, String caller, String session, ICatalog catalog) throws Exception;

	/**
	 * Folder callbacks identify the folder by a name string, and the OK form of a load also hands
	 * over the resulting IFolder.
	 */
	void onLoadFolder(IUser user, String caller, String foldername) throws Exception;
	void onLoadFolderOK(IUser user, String caller, String foldername, IFolder folder) throws Exception;

	void onNewFolder(IUser user, String caller, String foldername) throws Exception;
	void onNewFolderOK(IUser user, String caller, String foldername) throws Exception;

	void onDeleteFolder(IUser user, String caller, String foldername) throws Exception;
	void onDeleteFolderOK(IUser user, String caller, String foldername) throws Exception;

	void onNewDocument(IUser user, String caller, String name) throws Exception;
	void onNewDocumentOK(IUser user, String caller, String name) throws Exception;
	
	void onDeleteDocument(IUser user, String caller, String name) throws Exception;
	void onDeleteDocumentOK(IUser user, String caller, String name) throws Exception;

	/**
	 * Every phase of a move receives both the source and destination folder, so a listener can act
	 * on either side without keeping state between the cut and paste callbacks.
	 */
	void onMoveDocumentCut(IUser user, String caller, String name, String fromfolder, String tofolder) throws Exception;
	void onMoveDocumentPaste(IUser user, String caller, String name, String fromfolder, String tofolder) throws Exception;
	void onMoveDocumentCutOK(IUser user, String caller, String name, String fromfolder, String tofolder) throws Exception;
	void onMoveDocumentPasteOK(IUser user, String caller, String name, String fromfolder, String tofolder) throws Exception;

	/**
	 * Copy mirrors move phase for phase with the same parameters; only its first phase is named
	 * copy instead of cut.
	 */
	void onCopyDocumentCopy(IUser user, String caller, String name, String fromfolder, String tofolder) throws Exception;
	void onCopyDocumentPaste(IUser user, String caller, String name, String fromfolder, String tofolder) throws Exception;
	void onCopyDocumentCopyOK(IUser user, String caller, String name, String fromfolder, String tofolder) throws Exception;
	void onCopyDocumentPasteOK(IUser user, String caller, String name, String fromfolder, String tofolder) throws Exception;
		
	/**
	 * Text and binary transfers have separate callbacks. Saves pass the value to both the plain
	 * and the OK callback, while for loads only the OK form has a value parameter.
	 */
	void onLoadDocumentAsText(IUser user, String caller, String name) throws Exception;
	void onLoadDocumentAsTextOK(IUser user, String caller, String name, String value) throws Exception;

	void onSaveDocumentAsText(IUser user, String caller, String name, String value) throws Exception;
	void onSaveDocumentAsTextOK(IUser user, String caller, String name, String value) throws Exception;

	void onLoadDocumentAsBinary(IUser user, String caller, String name) throws Exception;
	void onLoadDocumentAsBinaryOK(IUser user, String caller, String name, byte[] value) throws Exception;

	void onSaveDocumentAsBinary(IUser user, String caller, String name, byte[] value) throws Exception;
	void onSaveDocumentAsBinaryOK(IUser user, String caller, String name, byte[] value) throws Exception;

	/**
	 * The result of an existence check reaches listeners only through the boolean on the OK form.
	 */
	void onHasDocument(IUser user, String caller, String name) throws Exception;
	void onHasDocumentOK(IUser user, String caller, String name, boolean exists) throws Exception;
	
	void onHasFolder(IUser user, String caller, String name) throws Exception;
	void onHasFolderOK(IUser user, String caller, String name, boolean exists) throws Exception;
	
	/**
	 * Keyword changes pass the same keyword array to the plain and the OK callback, while a
	 * listing passes keywords only on the OK form.
	 */
	void onAddDocumentKeywords(IUser user, String caller, String name, String[] keywords) throws Exception;
	void onAddDocumentKeywordsOK(IUser user, String caller, String name, String[] keywords) throws Exception;
	
	void onAddFolderKeywords(IUser user, String caller, String name, String[] keywords) throws Exception;
	void onAddFolderKeywordsOK(IUser user, String caller, String name, String[] keywords) throws Exception;
	
	void onRemoveDocumentKeywords(IUser user, String caller, String name, String[] keywords) throws Exception;
	void onRemoveDocumentKeywordsOK(IUser user, String caller, String name, String[] keywords) throws Exception;

	void onRemoveFolderKeywords(IUser user, String caller, String name, String[] keywords) throws Exception;
	void onRemoveFolderKeywordsOK(IUser user, String caller, String name, String[] keywords) throws Exception;

	void onListDocumentKeywords(IUser user, String caller, String name) throws Exception;
	void onListDocumentKeywordsOK(IUser user, String caller, String name, String[] keywords) throws Exception;
	
	void onListFolderKeywords(IUser user, String caller, String name) throws Exception;
	void onListFolderKeywordsOK(IUser user, String caller, String name, String[] keywords) throws Exception;

	/**
	 * Backup callbacks deliver bytes only on the OK form, whereas the restore callbacks further
	 * down take bytes in both forms.
	 */
	void onBackupDocument(IUser user, String caller, String name) throws Exception;
	void onBackupDocumentOK(IUser user, String caller, String name, byte[] value) throws Exception;
		
	void onBackupFolder(IUser user, String caller, String name) throws Exception;
	void onBackupFolderOK(IUser user, String caller, String name, byte[] value) throws Exception;
	
	void onBackupCatalog(IUser user, String caller, String name) throws Exception;
	void onBackupCatalogOK(IUser user, String caller, String name, byte[] value) throws Exception;
			
	void onRestoreDocument(IUser user, String caller, String name, byte[] value) throws Exception;
	void onRestoreDocumentOK(IUser user, String caller, String name, byte[] value) throws Exception;
		
	void onRestoreFolder(IUser user, String caller, String name, byte[] value) throws Exception;
	void onRestoreFolderOK(IUser user, String caller, String name, byte[] value) throws Exception;
	
	void onRestoreCatalog(IUser user, String caller, String name, byte[] value) throws Exception;
	void onRestoreCatalogOK(IUser user, String caller, String name, byte[] value) throws Exception;

	/**
	 * Command callbacks carry the command text plus two OMessageHandler objects, one named output
	 * and one error.
	 */
	void onDoCommand(IUser user, String caller, String name, String command, OMessageHandler output, OMessageHandler error) throws Exception;
	void onDoCommandOK(IUser user, String caller, String name, String command, OMessageHandler output, OMessageHandler error) throws Exception;
}
