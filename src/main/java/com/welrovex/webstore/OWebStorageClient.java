package com.welrovex.webstore;

import com.welrovex.security.IUser;
import com.welrovex.system.OMessageHandler;
import com.welrovex.system.WebClient;

import java.util.Hashtable;

/**
 * This class is a WebStorage client that you can use to connect to a WebStorage
 * server through a web host and work with WebStorage objects like A Catalog,
 * Folders and Documents.
 * 
 * @see IStorageServer
 * @see OMessageHandler
 */
public class OWebStorageClient implements IStorageServer{
    String m_Server;
    
    // Simple test of the WebStorageClient against a local web host
    public static void main(String[] args){
    	// Demo run: creates a folder and a document inside it, writes text and reads it back, then
    	// lists the root's folders and the test folder's documents. Any exception is only printed.
    	try{
    	    OWebStorageClient server = new OWebStorageClient("localhost");
	        IUser user=null;
	        
	        // userhome
	        String userhome = "sam@mail.example";
	        
	        server.newFolder(user, userhome, "/testfolder/");
	        server.newDocument(user, userhome, "/testfolder/testdoc");
	        server.saveDocumentAsText(user, userhome, "/testfolder/testdoc", "Hello Sam");
	        String hello = server.loadDocumentAsText(user, userhome, "/testfolder/testdoc");
	        System.out.println("read back:" + hello);
	        
	        // list folders of the catalog root
	        ICatalog catalog = server.loadCatalog(null, userhome, "/");
	        IItem[] items = catalog.listFolders(new String[0]);
	        for (int i = 0; i < items.length; i++){
	            System.out.println("folder path=" + items[i].getName());
	        }
	        
	        // list documents of the test folder
	        IFolder folder = server.loadFolder(user, userhome, "/testfolder/");
	        items = folder.listDocuments(new String[0]);
	        for (int i = 0; i < items.length; i++){
	            System.out.println("doc path=" + items[i].getName());
	        }
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Constructs an OWebStorageClient
     * @param server the name of the webhost you're connecting to
     */
    public OWebStorageClient(String server){
        m_Server=server;
    }
    
    /**
     * Every operation goes through here. The request is serialized and posted over plain HTTP to
     * the fixed OStoragePage path on m_Server. The reply bytes are parsed into a new handler.
     * Failures from the post or the parse are not caught here, and the status is left for the
     * caller to check.
     */
    OMessageHandler sendMessage(OMessageHandler request) throws Exception{
        byte[] brequest = request.unparse();
        byte[] reply = WebClient.postRequest("http://"+m_Server+"/~0.0.0/webhost/com.welrovex.webstore.OStoragePage", brequest);
        OMessageHandler reply_handler=new OMessageHandler();
        reply_handler.parse(reply);
        return reply_handler;
    }
    
    /**
     * Always throws, using the reply's content property as the message. Callers rely on this, so
     * the code after each status check only runs when the status was "OK".
     */
    void throwException(OMessageHandler reply) throws Exception{
        reply.getPropertyValue("class");
        String msg = reply.getPropertyValue("content");
        throw new Exception(msg);
    }
    
    /**
     * This function is used to verify the ticket and userhome. Please call it before doing other
     * tasks.
     * 
     * @param user
     * @param userhome
     * @param ticket
     * @throws Exception
     */
    public void login(IUser user, String userhome, String ticket) throws Exception{
        // The server checks the ticket against the userhome. Nothing from the reply is kept here,
        // so every later call must send its userhome again.
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "login");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("ticket", ticket);
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        // Only the exact string "OK" counts as success. Any other status becomes an exception
        // carrying the server's content text.
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * 
     * This function is used to logout.
     * @param user
     * @param userhome
     * @throws Exception
     */
    public void logout(IUser user, String userhome) throws Exception{
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "logout");
        request.setPropertyValue("userhome", userhome);
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Loads a catalog from the storage server so that you can perform ICatalog operations
     * like list folders, check for folders and load folders.
     * <p>
     * <b>Example:</b><pre>
     * OWebStorageClient server = new OWebStorageClient("localhost");
     * IUser user = null;
     * String path = "/";
     *  
     * ICatalog catalog = server.loadCatalog(user, userhome, path);
     * IItem[] allfolders = catalog.listFolders(new String[0]);
     * for (int ifolder = 0; ifolder < allfolders.length; ifolder++){
     *     IItem folder = allfolders[ifolder];
     *     System.out.println(folder.getName());
     * }
     * </pre>
     * 
     * @param path - the path to load the catalog
     * @throws Exception if a storage error occurs
     * @return the cataloag
     * 
     * @see ICatalog
     */
    public ICatalog loadCatalog(IUser user, String userhome, String path) throws Exception {
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "loadCatalog");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        
        // The catalog arrives as a blob property holding a serialized OWebDocument. It is parsed
        // before being wrapped together with the userhome.
        byte[] content = reply.getBlobPropertyValue("content");
        
        OWebDocument webdoc = new OWebDocument();
        webdoc.parse(content);
        
        OCatalog catalog = new OCatalog(userhome, webdoc);
        
        return catalog;
        
    }
    
    /**
     * Loads a folder from the storage server so that you can perform IFolder operations
     * like listing documents.
     * <p>
     * <b>Example:</b> <pre>
     * OWebStorageClient server = new OWebStorageClient("localhost");
     * IUser user = null;
     * String path = "/testfiles/";
     *  
     * IFolder folder = server.loadFolder(user, userhome, path);
     * IItem[] allfiles = folder.listDocuments(new String[0]);
     * for (int i = 0; i < allfiles.length; i++){
     *     IItem file = allfiles[i];
     *     System.out.println(file.getName());
     * }
     * </pre>
     * 
     * @param path - the path to load the folder
     * @throws Exception if a storage error occurs
     * @return the folder
     * 
     * @see IFolder
     */
    public IFolder loadFolder(IUser user, String userhome, String path) throws Exception {
        OMessageHandler request=new OMessageHandler();

        request.setPropertyValue("op", "loadFolder");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        
        // Decoded the same way as loadCatalog. The folder also keeps the path that was requested.
        byte[] content=reply.getBlobPropertyValue("content");
        
        OWebDocument webdoc = new OWebDocument();
        webdoc.parse(content);
        
        OFolder folder = new OFolder(userhome, path, webdoc);
        return folder;
    }
    
    /**
     * Creates a new folder on the storage server.
     * 
     * @param path - the folder that you're creating
     * @throws Exception if a storage error occurs
     * 
     * @see IFolder
     */
    public void newFolder(IUser user, String userhome, String path) throws Exception {
        OMessageHandler request=new OMessageHandler();

        // Folder paths in the demo end with '/', while document paths do not.
        request.setPropertyValue("op", "newFolder");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Deletes the specified folder on the storage server.
     * 
     * @param path - the folder that you're deleting
     * @throws Exception if a storage error occurs
     * 
     * @see IFolder
     */
    public void deleteFolder(IUser user, String userhome, String path) throws Exception {
        OMessageHandler request=new OMessageHandler();

        request.setPropertyValue("op", "deleteFolder");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Creates a document on the storage server.
     * 
     * @param path - the document path (including the name).
     * @throws Exception if a storage error occurs
     * @see #saveDocumentAsBinary(IUser, String, String, byte[])
     */
    public void newDocument(IUser user, String userhome, String path) throws Exception {
        
        
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "newDocument");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Deletes a document on the storage server.
     * 
     * @param path - the document path (including the name).
     * @throws Exception if a storage error occurs
     */
    public void deleteDocument(IUser user, String userhome, String path) throws Exception {
        
        
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "deleteDocument");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Utility function that allows you to move a document from one location to 
     * another within the same userhome.
     * 
     * @param oldpath - the old document path and name
     * @param newpath - the new document path and name
     * @throws Exception if a storage error occurs
     */
    public void moveDocument(IUser user, String userhome, String oldpath, String newpath) throws Exception {
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "moveDocument");
        // The same userhome is sent as both old and new, so this call can only move a document
        // within one userhome.
        request.setPropertyValue("olduserhome", userhome);
        request.setPropertyValue("oldpath", oldpath);        
        request.setPropertyValue("newuserhome", userhome);
        request.setPropertyValue("newpath", newpath);
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Loads the contents of a document as text and returns it as a String.
     * 
     * @param path - the document path and name.
     * @throws Exception if a storage error occurs
     * @return the document's contents
     */
    public String loadDocumentAsText(IUser user, String userhome, String path) throws Exception {
        
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "loadDocumentAsText");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        // Text content travels as a plain string property. The binary load and save use blob
        // properties for the same field.
        String content = reply.getPropertyValue("content");
        
        return content;
    }
    
    /**
     * Saves a document to the storage server as plain text.
     * 
     * @param path - the path and name of the document you're saving
     * @param value - the document contents
     * @throws Exception if a storage error occurs
     * 
     * @see #saveDocumentAsBinary(IUser, String, String, byte[])
     */
    public void saveDocumentAsText(IUser user, String userhome, String path, String value) throws Exception {
        
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "saveDocumentAsText");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        // Sent as a string property. Use saveDocumentAsBinary for bytes that are not text.
        request.setPropertyValue("content", value);
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Loads a binary document from the storage server.
     * 
     * @param path - the document path and name.
     * @throws Exception if a storage error occurs
     * @return the document contents as a binary byte array
     * @see #loadDocumentAsText(IUser, String, String)
     */
    public byte[] loadDocumentAsBinary(IUser user, String userhome, String path) throws Exception {
        
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "loadDocumentAsBinary");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        
        // Returned exactly as received from the blob property, with no decoding.
        byte[] content = reply.getBlobPropertyValue("content");    
        
        return content;
    }
    
    /**
     * Saves the document into a binary format on the storage server.
     * 
     * @param path - the document path and name.
     * @param value - the document contents
     * @throws Exception if a storage error occurs
     * 
     * @see #saveDocumentAsText(IUser, String, String, String)
     */
    public void saveDocumentAsBinary(IUser user, String userhome, String path, byte[] value) throws Exception {
                
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "saveDocumentAsBinary");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);
        // Bytes go as a blob property, matching the blob read in loadDocumentAsBinary.
        request.setBlobPropertyValue("content", value);
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Check the storage server to see if a document exists.
     * @param path - the path and name of the document
     * @return <code>true</code> if the folder has the document and 
     * <code>false</code> if it doesn't
     * @throws Exception if a storage error occurs
     */
    public boolean hasDocument(IUser user, String userhome, String path) throws Exception {
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "hasDocument");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        
        String content = reply.getPropertyValue("content");    
        
        // Any content other than exactly "true", including "TRUE", yields false.
        return content.equals("true");
    }
    
    /**
     * Check the storage server to see if a folder exists.
     * @param path - the path and name of the folder
     * @return <code>true</code> if the folder exists and 
     * <code>false</code> if it does not
     * @throws Exception if a storage error occurs
     */
    public boolean hasFolder(IUser user, String userhome, String path) throws Exception {
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "hasFolder");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);
        OMessageHandler reply=sendMessage(request);
        
        // parse result
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        
        String content = reply.getPropertyValue("content");    

        // Same rule as hasDocument: only the exact string "true" means the folder exists.
        return content.equals("true");
    }
    
    /**
     * Adds keywords to a document.
     * 
     * @param path - the document path and name
     * @param keywords - the keywords to add to this document
     * @throws Exception if a storage error occurs
     */
    public void addDocumentKeywords(IUser user, String userhome, String path, String[] keywords) throws Exception {
        
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "addDocumentKeywords");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);
        // Keywords are sent as a list property. The server decides how duplicates are handled.
        request.setListPropertyValue("keywords", keywords);
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Adds keywords to a folder.
     * 
     * @param path - the folder path
     * @param keywords - the keywords to add to this folder
     * @throws Exception if a storage error occurs
     * 
     */
    public void addFolderKeywords(IUser user, String userhome, String path, String[] keywords) throws Exception {
        
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "addFolderKeywords");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        // Same list encoding as addDocumentKeywords, applied to a folder path.
        request.setListPropertyValue("keywords", keywords);
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Removes keywords from a document.
     * 
     * @param path - the document path and name
     * @param keywords - the keywords to remove from this document
     * @throws Exception if a storage error occurs
     * 
     */
    public void removeDocumentKeywords(IUser user, String userhome, String path, String[] keywords) throws Exception {
        
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "removeDocumentKeywords");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        // Removing a keyword is sent as a list property in the same way as adding one.
        request.setListPropertyValue("keywords", keywords);
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Removes keywords from a folder
     * 
     * @param path - the folder path
     * @param keywords - the keywords to remove from this folder
     * @throws Exception if a storage error occurs
     * 
     */
    public void removeFolderKeywords(IUser user, String userhome, String path, String[] keywords) throws Exception {
        
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "removeFolderKeywords");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        request.setListPropertyValue("keywords", keywords);
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Lists the keywords of a document.
     */
    public String[] listDocumentKeywords(IUser user, String userhome, String path) throws Exception {
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "listDocumentKeywords");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        
        // The reply carries the keywords as a list property under "content", not as a string.
        String[] keywords = reply.getListPropertyValue("content");
        
        return keywords;
    }
    
    /**
     * Lists the keywords of a folder.
     */
    public String[] listFolderKeywords(IUser user, String userhome, String path) throws Exception {
        OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "listFolderKeywords");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        
        String[] keywords = reply.getListPropertyValue("content");
        
        return keywords;
    }
    
    /**
     * Returns a backup image of a document.
     */
    public byte[] backupDocument(IUser user, String userhome, String path) throws Exception {
    	OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "backupDocument");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        
        // The backup image is returned as an opaque blob. It is meant to be passed back unchanged
        // to restoreDocument.
        byte[] content = reply.getBlobPropertyValue("content");    
        
        return content;
    }
    
    /**
     * Returns a backup image of a folder.
     */
    public byte[] backupFolder(IUser user, String userhome, String path) throws Exception {
    	OMessageHandler request=new OMessageHandler();

        request.setPropertyValue("op", "backupFolder");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        
        // A folder image is obtained the same way as a document image and is meant for
        // restoreFolder.
        byte[] content = reply.getBlobPropertyValue("content");    
        
        return content;
    }
    
    /**
     * Returns a backup image of a catalog scope.
     */
    public byte[] backupCatalog(IUser user, String userhome, String scope) throws Exception {
    	OMessageHandler request=new OMessageHandler();

        request.setPropertyValue("op", "backupCatalog");
        request.setPropertyValue("userhome", userhome);
        // The server is found by path; the catalog operation itself takes the scope.
        request.setPropertyValue("path", scope);
        request.setPropertyValue("scope", scope);        
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
        
        byte[] content = reply.getBlobPropertyValue("content");    
        
        return content;
    }
    
    /**
     * Restores a document from a backup image.
     */
    public void restoreDocument(IUser user, String userhome, String path, byte[] image) throws Exception {
    	OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "restoreDocument");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        // Restore images are sent under "image", not "content", which is the name used for
        // document data.
        request.setBlobPropertyValue("image", image);       
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Restores a folder from a backup image.
     */
    public void restoreFolder(IUser user, String userhome, String path, byte[] image) throws Exception {
    	OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "restoreFolder");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", path);        
        // Same "image" property as restoreDocument, applied to a folder path.
        request.setBlobPropertyValue("image", image);       
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Restores a catalog scope from a backup image.
     */
    public void restoreCatalog(IUser user, String userhome, String scope, byte[] image) throws Exception {
    	OMessageHandler request=new OMessageHandler();
        request.setPropertyValue("op", "restoreCatalog");
        request.setPropertyValue("userhome", userhome);
        request.setPropertyValue("path", scope);
        request.setPropertyValue("scope", scope);        
        // Addressed like backupCatalog.
        request.setBlobPropertyValue("image", image);       
        OMessageHandler reply=sendMessage(request);
        
        String status=reply.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply);
        }
    }
    
    /**
     * Sends the request to the server and copies the returned content into reply.
     */
    public void doCommand(IUser user, String userhome, String path, String op, OMessageHandler request, 
    		OMessageHandler reply) throws Exception {    	
        // The request is sent as given, so it must already carry op and any other properties the
        // server expects.
        OMessageHandler reply2 = sendMessage(request);
        String status=reply2.getPropertyValue("status");
        if (!status.equals("OK")){
            throwException(reply2);
        }
		
		// Both handlers' representations are cast to Hashtable, so this only works when getRep
		// returns one.
		Object content = ((Hashtable)reply2.getRep()).get("content");
		((Hashtable)reply.getRep()).put("Content", content);
    }
}
