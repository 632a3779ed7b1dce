/*
 * Supplies a storage listener whose callbacks all have empty bodies and return normally, so a
 * subclass can override only the events it cares about and inherit silent no-ops for the rest.
 * Callbacks come in pairs: a plain one that takes the request arguments, and an OK one that for
 * reads also carries the result, such as a catalog, folder, text, bytes, flag or image. Each
 * callback takes the user first, and each declares Exception, so overrides may throw checked
 * exceptions.
 */
package com.welrovex.webstore;

import com.welrovex.security.IUser;
import com.welrovex.system.OMessageHandler;

/**
 * Has no fields, so its behaviour never depends on which instance receives a call.
 */
public class OStorageListenerBase implements IStorageListener {
    /**
     * Does nothing, so subclasses need pass no arguments to super.
     */
    public OStorageListenerBase() {
    }

    /**
     * Receives the ticket as passed by the caller, and the base ignores it, as it does every
     * argument.
     */
    public void onLogin(IUser user, String userhome, String ticket) throws Exception {
    }

    /**
     * Takes the same three arguments as onLogin, so an override can match the two by user and
     * userhome.
     */
    public void onLoginOK(IUser user, String userhome, String ticket) throws Exception {
    }

    public void onLogout(IUser user, String userhome) throws Exception {
    }

    public void onLogoutOK(IUser user, String userhome) throws Exception {
    }

    /**
     * Load hooks take a path, and the OK form adds the loaded ICatalog, which the base discards.
     */
    public void onLoadCatalog(IUser user, String userhome, String path) throws Exception {
    }

    public void onLoadCatalogOK(IUser user, String userhome, String path, ICatalog catalog)
            throws Exception {
    }

    public void onLoadFolder(IUser user, String userhome, String path) throws Exception {
    }

    /**
     * The OK form adds the IFolder that was loaded.
     */
    public void onLoadFolderOK(IUser user, String userhome, String path, IFolder folder)
            throws Exception {
    }

    public void onNewFolder(IUser user, String userhome, String path) throws Exception {
    }

    public void onNewFolderOK(IUser user, String userhome, String path) throws Exception {
    }

    public void onDeleteFolder(IUser user, String userhome, String path) throws Exception {
    }

    public void onDeleteFolderOK(IUser user, String userhome, String path) throws Exception {
    }

    public void onNewDocument(IUser user, String userhome, String path) throws Exception {
    }

    public void onNewDocumentOK(IUser user, String userhome, String path) throws Exception {
    }

    public void onDeleteDocument(IUser user, String userhome, String path) throws Exception {
    }

    public void onDeleteDocumentOK(IUser user, String userhome, String path) throws Exception {
    }

    /**
     * Move is split into cut and paste hooks, each with an OK form. All four receive the source
     * userhome and path and the target userhome and path, so an override can tell a move within
     * one home from one across homes by comparing olduserhome with newuserhome.
     */
    public void onMoveDocumentCut(IUser user, String olduserhome, String oldpath,
            String newuserhome, String newpath) throws Exception {
    }

    public void onMoveDocumentPaste(IUser user, String olduserhome, String oldpath,
            String newuserhome, String newpath) throws Exception {
    }

    public void onMoveDocumentCutOK(IUser user, String olduserhome, String oldpath,
            String newuserhome, String newpath) throws Exception {
    }

    public void onMoveDocumentPasteOK(IUser user, String olduserhome, String oldpath,
            String newuserhome, String newpath) throws Exception {
    }

    /**
     * Copy mirrors move with copy and paste hooks, and the same five arguments reach all four.
     */
    public void onCopyDocumentCopy(IUser user, String olduserhome, String oldpath,
            String newuserhome, String newpath) throws Exception {
    }

    public void onCopyDocumentPaste(IUser user, String olduserhome, String oldpath,
            String newuserhome, String newpath) throws Exception {
    }

    public void onCopyDocumentCopyOK(IUser user, String olduserhome, String oldpath,
            String newuserhome, String newpath) throws Exception {
    }

    public void onCopyDocumentPasteOK(IUser user, String olduserhome, String oldpath,
            String newuserhome, String newpath) throws Exception {
    }

    public void onLoadDocumentAsText(IUser user, String userhome, String path) throws Exception {
    }

    /**
     * The OK form carries the loaded text, while the save pair carries the value being written in
     * both forms.
     */
    public void onLoadDocumentAsTextOK(IUser user, String userhome, String path, String text)
            throws Exception {
    }

    public void onSaveDocumentAsText(IUser user, String userhome, String path, String value)
            throws Exception {
    }

    public void onSaveDocumentAsTextOK(IUser user, String userhome, String path, String value)
            throws Exception {
    }

    public void onLoadDocumentAsBinary(IUser user, String userhome, String path) throws Exception {
    }

    /**
     * Binary counterpart of the text pair: bin holds the loaded bytes and value holds the bytes to
     * save.
     */
    public void onLoadDocumentAsBinaryOK(IUser user, String userhome, String path, byte[] bin)
            throws Exception {
    }

    public void onSaveDocumentAsBinary(IUser user, String userhome, String path, byte[] value)
            throws Exception {
    }

    public void onSaveDocumentAsBinaryOK(IUser user, String userhome, String path, byte[] value)
            throws Exception {
    }

    public void onHasDocument(IUser user, String userhome, String path) throws Exception {
    }

    /**
     * has_document and has_folder carry the answer only in the OK forms.
     */
    public void onHasDocumentOK(IUser user, String userhome, String path, boolean has_document)
            throws Exception {
    }

    public void onHasFolder(IUser user, String userhome, String path) throws Exception {
    }

    public void onHasFolderOK(IUser user, String userhome, String path, boolean has_folder)
            throws Exception {
    }

    /**
     * All keyword hooks pass an array. For add and remove the same array reaches both forms, while
     * for list only the OK form gets one.
     */
    public void onAddDocumentKeywords(IUser user, String userhome, String path, String[] keywords)
            throws Exception {
    }

    public void onAddDocumentKeywordsOK(IUser user, String userhome, String path, String[] keywords)
            throws Exception {
    }

    public void onAddFolderKeywords(IUser user, String userhome, String path, String[] keywords)
            throws Exception {
    }

    public void onAddFolderKeywordsOK(IUser user, String userhome, String path, String[] keywords)
            throws Exception {
    }

    public void onRemoveDocumentKeywords(IUser user, String userhome, String path, String[] keywords)
            throws Exception {
    }

    public void onRemoveDocumentKeywordsOK(IUser user, String userhome, String path, String[] keywords)
            throws Exception {
    }

    public void onRemoveFolderKeywords(IUser user, String userhome, String path, String[] keywords)
            throws Exception {
    }

    public void onRemoveFolderKeywordsOK(IUser user, String userhome, String path, String[] keywords)
            throws Exception {
    }

    public void onListDocumentKeywords(IUser user, String userhome, String path) throws Exception {
    }

    public void onListDocumentKeywordsOK(IUser user, String userhome, String path, String[] keywords)
            throws Exception {
    }

    public void onListFolderKeywords(IUser user, String userhome, String path) throws Exception {
    }

    public void onListFolderKeywordsOK(IUser user, String userhome, String path, String[] keywords)
            throws Exception {
    }

    public void onBackupDocument(IUser user, String userhome, String path) throws Exception {
    }

    /**
     * Backup OK forms carry the produced image, and the catalog variants take a scope string where
     * the others take a path.
     */
    public void onBackupDocumentOK(IUser user, String userhome, String path, byte[] image)
            throws Exception {
    }

    public void onBackupFolder(IUser user, String userhome, String path) throws Exception {
    }

    public void onBackupFolderOK(IUser user, String userhome, String path, byte[] image)
            throws Exception {
    }

    public void onBackupCatalog(IUser user, String userhome, String scope) throws Exception {
    }

    public void onBackupCatalogOK(IUser user, String userhome, String scope, byte[] image)
            throws Exception {
    }

    /**
     * Restore hooks carry the image in both forms, unlike backup, where only the OK form has it.
     */
    public void onRestoreDocument(IUser user, String userhome, String path, byte[] image)
            throws Exception {
    }

    public void onRestoreDocumentOK(IUser user, String userhome, String path, byte[] image)
            throws Exception {
    }

    public void onRestoreFolder(IUser user, String userhome, String path, byte[] image)
            throws Exception {
    }

    public void onRestoreFolderOK(IUser user, String userhome, String path, byte[] image)
            throws Exception {
    }

    public void onRestoreCatalog(IUser user, String userhome, String scope, byte[] image)
            throws Exception {
    }

    public void onRestoreCatalogOK(IUser user, String userhome, String scope, byte[] image)
            throws Exception {
    }

    /**
     * Both command hooks receive the op name and the request and reply handlers, letting an
     * override read the request or fill the reply; the base touches neither.
     */
    public void onDoCommand(IUser user, String userhome, String path, String op,
            OMessageHandler request, OMessageHandler reply) throws Exception {
    }

    public void onDoCommandOK(IUser user, String userhome, String path, String op,
            OMessageHandler request, OMessageHandler reply) throws Exception {
    }
}
