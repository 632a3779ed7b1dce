/*
 * Serves a web page that reads a property-style message from the request body, selects a storage
 * operation by its "op" property and answers with another message that always carries a "status"
 * property. Each named operation follows the same sequence: read its arguments, fetch the
 * listeners and the storage server for the user home and path, call each listener's pre-hook, run
 * the server call, call each listener's OK hook, then write the reply. Any other "op" value goes
 * through a generic command path, where listeners and server share the request and reply handlers.
 * Exceptions raised inside the dispatch become an "EXCEPTION" reply. Server and listener lookup
 * goes through two overridable methods that delegate to OWebStorageServer.
 */
package com.welrovex.webstore;

import com.welrovex.security.IUser;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.OMessageHandler;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;

/**
 * Page subclass whose only request handling is outputReply; all storage state lives behind
 * OWebStorageServer, so instances keep no fields of their own.
 */
public class OStoragePage extends OPage {

	/**
	 * Returns 200 on every path that finishes, including the exception path, so success or failure
	 * is reported only through the reply's "status" property. An exception thrown while copying or
	 * parsing the request body happens before the try block and leaves this method without a
	 * reply.
	 */
	protected int outputReply(OWebBrowserServiceBroker broker,OMessageAddress adr,OutputStream reply) throws Exception
	{
		//	from open message to byte[]
		byte[] bmsg		= new byte[broker.getRequestContentLength()];
		System.arraycopy(broker.getRequestContent(),broker.getRequestContentBegin(),bmsg,0,broker.getRequestContentLength());
		OMessageHandler handler = new OMessageHandler();
		// Every property read below comes from this one parsed handler.
		handler.parse(bmsg);
		// op is read before the try block, but it is first dereferenced inside it, so a message
		// without "op" fails at the first equals call and is reported back as an EXCEPTION reply
		// naming the null-pointer exception.
		String op		= handler.getPropertyValue("op");
		// The authenticated user from the broker is passed unchanged to every listener hook and
		// server call.
		IUser user		= broker.getUser();
		
		// The try block covers all dispatch branches, so listener and server exceptions are turned
		// into a reply instead of being thrown to the caller.
		try
		{
		// Branches are tested with exact, case-sensitive string comparisons in a fixed order; the
		// first match wins and returns, and only a value that matches none of them reaches the
		// final else.
		if(op.equals("login"))
		{
				String userhome		= handler.getPropertyValue("userhome");
				String ticket		= handler.getPropertyValue("ticket");	

				// Login and logout route both listeners and server by the root path "/", so only
				// the user home decides where they go.
				IStorageListener[] listeners = getStorageListeners(userhome,"/");
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLogin(user,userhome,ticket);
				// If the server login throws, the onLoginOK hooks below are skipped and the catch
				// block answers instead.
				getStorageServer(userhome,"/").login(user,userhome,ticket);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLoginOK(user,userhome,ticket);
				
				// Operations with no result send a reply that holds only status "OK".
				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("logout"))
		{
				String userhome		= handler.getPropertyValue("userhome");

				IStorageListener[] listeners = getStorageListeners(userhome,"/");
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLogout(user,userhome);
				getStorageServer(userhome,"/").logout(user,userhome);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLogoutOK(user,userhome);
				
				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("loadCatalog"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");		
				String[] options	= handler.getListPropertyValue("options");

				// Listeners are chosen by the requested path, while the server lookup just below
				// uses "/"; the two can therefore resolve against different keys for the same
				// request.
				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLoadCatalog(user,userhome,path);
				// The catalog is loaded from the server for the root, with the requested path
				// passed as an argument.
				ICatalog catalog = getStorageServer(userhome,"/").loadCatalog(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLoadCatalogOK(user,userhome,path,catalog);

				// The catalog's name, last-modified value and folder list, filtered by the
				// client's "options" list, are serialized into one byte array and sent as the blob
				// "content".
				byte[] bcatalog = OWebDocument.writeDocument(catalog.getName(),catalog.getLastModified(),catalog.listFolders(options));
				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");				
				reply_handler.setBlobPropertyValue("content",bcatalog);
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("loadFolder"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");	
				String[] options	= handler.getListPropertyValue("options");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLoadFolder(user,userhome,path);
				// Unlike loadCatalog, the folder is loaded from the server that owns the requested
				// path.
				IFolder folder = getStorageServer(userhome,path).loadFolder(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLoadFolderOK(user,userhome,path,folder);

				// Same serialization as the catalog reply, but listing the folder's documents
				// instead of its folders.
				byte[] bfolder = OWebDocument.writeDocument(folder.getName(),folder.getLastModified(),folder.listDocuments(options));
				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");				
				reply_handler.setBlobPropertyValue("content",bfolder);
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("newFolder"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");		

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onNewFolder(user,userhome,path);
				// Creation, deletion and the document operations that follow all route both
				// listeners and server by the same user home and path.
				getStorageServer(userhome,path).newFolder(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onNewFolderOK(user,userhome,path);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("deleteFolder"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");		

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onDeleteFolder(user,userhome,path);
				getStorageServer(userhome,path).deleteFolder(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onDeleteFolderOK(user,userhome,path);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("newDocument"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");		

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onNewDocument(user,userhome,path);
				getStorageServer(userhome,path).newDocument(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onNewDocumentOK(user,userhome,path);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("deleteDocument"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onDeleteDocument(user,userhome,path);
				getStorageServer(userhome,path).deleteDocument(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onDeleteDocumentOK(user,userhome,path);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("moveDocument"))
		{
				// A move names a source and a target, each as a user home plus a path, so the two
				// ends can belong to different servers.
				String olduserhome	= handler.getPropertyValue("olduserhome");				
				String oldpath		= handler.getPropertyValue("oldpath");		
				String newuserhome	= handler.getPropertyValue("newuserhome");
				String newpath		= handler.getPropertyValue("newpath");

				// Listeners are gathered separately for the source and target locations; each side
				// receives its own Cut or Paste hooks.
				IStorageListener[] oldlisteners = getStorageListeners(olduserhome,oldpath);			
				IStorageListener[] newlisteners = getStorageListeners(newuserhome,newpath);
				// All source Cut hooks run before any target Paste hook, and all of them run
				// before any storage work starts.
				for(int i=0;i<oldlisteners.length;i++)
					oldlisteners[i].onMoveDocumentCut(user,olduserhome,oldpath,newuserhome,newpath);
				for(int i=0;i<newlisteners.length;i++)
					newlisteners[i].onMoveDocumentPaste(user,olduserhome,oldpath,newuserhome,newpath);
				
				IStorageServer oldserver = getStorageServer(olduserhome,oldpath);
				IStorageServer newserver = getStorageServer(newuserhome,newpath);
				// Reference comparison: the single-server branch is taken only when both lookups
				// return the same server instance.
				if(oldserver==newserver)
				{
					// Within one server the move is delegated as a single call that receives the
					// old user home and both paths.
					oldserver.moveDocument(user,olduserhome,oldpath,newpath);
				}else
				{
					// The cross-server order is: read the source bytes, create the target, write
					// the bytes into it, then delete the source. The source stays in place until
					// the save has succeeded.
					byte[] value = oldserver.loadDocumentAsBinary(user,olduserhome,oldpath);
					newserver.newDocument(user,newuserhome,newpath);
					newserver.saveDocumentAsBinary(user,newuserhome,newpath,value);					
					oldserver.deleteDocument(user,olduserhome,oldpath);
				}

				// The OK hooks are reached only if whichever branch above ran completed without
				// throwing, and they keep the same source-then-target order.
				for(int i=0;i<oldlisteners.length;i++)
					oldlisteners[i].onMoveDocumentCutOK(user,olduserhome,oldpath,newuserhome,newpath);
				for(int i=0;i<newlisteners.length;i++)
					newlisteners[i].onMoveDocumentPasteOK(user,olduserhome,oldpath,newuserhome,newpath);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("copyDocument"))
		{
				String olduserhome	= handler.getPropertyValue("olduserhome");				
				String oldpath		= handler.getPropertyValue("oldpath");			
				String newuserhome	= handler.getPropertyValue("newuserhome");
				String newpath		= handler.getPropertyValue("newpath");

				IStorageListener[] oldlisteners = getStorageListeners(olduserhome,oldpath);			
				IStorageListener[] newlisteners = getStorageListeners(newuserhome,newpath);
				for(int i=0;i<oldlisteners.length;i++)
					oldlisteners[i].onCopyDocumentCopy(user,olduserhome,oldpath,newuserhome,newpath);
				for(int i=0;i<newlisteners.length;i++)
					newlisteners[i].onCopyDocumentPaste(user,olduserhome,oldpath,newuserhome,newpath);
				
				// The copy always reads the source as binary, even when the server would also
				// offer text access.
				byte[] value = getStorageServer(olduserhome,oldpath).loadDocumentAsBinary(user,olduserhome,oldpath);
				// The target is created only if it does not already exist, so copying onto an
				// existing document reuses it and the save below replaces its content.
				if(!getStorageServer(newuserhome,newpath).hasDocument(user,newuserhome,newpath))
					getStorageServer(newuserhome,newpath).newDocument(user,newuserhome,newpath);
				// The target server is looked up again for each call here; with no same-server
				// shortcut, every copy is a read followed by a save.
				getStorageServer(newuserhome,newpath).saveDocumentAsBinary(user,newuserhome,newpath,value);

				for(int i=0;i<oldlisteners.length;i++)
					oldlisteners[i].onCopyDocumentCopyOK(user,olduserhome,oldpath,newuserhome,newpath);
				for(int i=0;i<newlisteners.length;i++)
					newlisteners[i].onCopyDocumentPasteOK(user,olduserhome,oldpath,newuserhome,newpath);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("loadDocumentAsText"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLoadDocumentAsText(user,userhome,path);
				// The text result is handed both to the OK hooks and to the reply.
				String text = getStorageServer(userhome,path).loadDocumentAsText(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLoadDocumentAsTextOK(user,userhome,path,text);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				// Text results travel as a plain string property, unlike binary results, which use
				// the blob setter.
				reply_handler.setPropertyValue("content",text);
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("loadDocumentAsBinary"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLoadDocumentAsBinary(user,userhome,path);
				// The returned bytes are passed unchanged to the OK hooks and then written as the
				// blob "content".
				byte[] bin = getStorageServer(userhome,path).loadDocumentAsBinary(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onLoadDocumentAsBinaryOK(user,userhome,path,bin);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				reply_handler.setBlobPropertyValue("content",bin);
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("saveDocumentAsText"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");
				// For a text save the document body comes from the request's "content" property.
				String text			= handler.getPropertyValue("content");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onSaveDocumentAsText(user,userhome,path,text);
				getStorageServer(userhome,path).saveDocumentAsText(user,userhome,path,text);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onSaveDocumentAsTextOK(user,userhome,path,text);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("saveDocumentAsBinary"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");
				// For a binary save the document body is the request's blob "content".
				byte[] bin			= handler.getBlobPropertyValue("content");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onSaveDocumentAsBinary(user,userhome,path,bin);
				getStorageServer(userhome,path).saveDocumentAsBinary(user,userhome,path,bin);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onSaveDocumentAsBinaryOK(user,userhome,path,bin);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("hasDocument"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onHasDocument(user,userhome,path);
				// The boolean result is sent back as text, so a client reads "true" or "false"
				// from "content".
				boolean flag = getStorageServer(userhome,path).hasDocument(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onHasDocumentOK(user,userhome,path,flag);
				
				// Only two values can appear: "true" when the flag is set and "false" otherwise.
				String textflag = flag ? "true" : "false";

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				reply_handler.setPropertyValue("content",textflag);
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("hasFolder"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");	

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onHasFolder(user,userhome,path);
				// Same text encoding of the boolean as in hasDocument, applied to folders.
				boolean flag = getStorageServer(userhome,path).hasFolder(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onHasFolderOK(user,userhome,path,flag);

				String textflag = flag ? "true" : "false";

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				reply_handler.setPropertyValue("content",textflag);
				reply.write(reply_handler.unparse());
				return 200;			
		}else if(op.equals("addDocumentKeywords"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");
				// Keywords arrive as a list property; the same array is given to both hook rounds
				// and to the server.
				String[] keywords	= handler.getListPropertyValue("keywords");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onAddDocumentKeywords(user,userhome,path,keywords);
				// Adding and removing keywords for documents and folders all share this shape:
				// list in, status-only reply out.
				getStorageServer(userhome,path).addDocumentKeywords(user,userhome,path,keywords);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onAddDocumentKeywordsOK(user,userhome,path,keywords);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("addFolderKeywords"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");
				String[] keywords	= handler.getListPropertyValue("keywords");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onAddFolderKeywords(user,userhome,path,keywords);
				getStorageServer(userhome,path).addFolderKeywords(user,userhome,path,keywords);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onAddFolderKeywordsOK(user,userhome,path,keywords);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("removeDocumentKeywords"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");
				String[] keywords	= handler.getListPropertyValue("keywords");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onRemoveDocumentKeywords(user,userhome,path,keywords);
				// Removal takes the same keyword list format as addition.
				getStorageServer(userhome,path).removeDocumentKeywords(user,userhome,path,keywords);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onRemoveDocumentKeywordsOK(user,userhome,path,keywords);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("removeFolderKeywords"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");
				String[] keywords	= handler.getListPropertyValue("keywords");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onRemoveFolderKeywords(user,userhome,path,keywords);
				getStorageServer(userhome,path).removeFolderKeywords(user,userhome,path,keywords);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onRemoveFolderKeywordsOK(user,userhome,path,keywords);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("listDocumentKeywords"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onListDocumentKeywords(user,userhome,path);
				// The server's keyword array is returned to the client as a list property in
				// "content".
				String[] keywords = getStorageServer(userhome,path).listDocumentKeywords(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onListDocumentKeywordsOK(user,userhome,path,keywords);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				// The list setter keeps the keywords as separate list entries rather than one
				// joined string.
				reply_handler.setListPropertyValue("content",keywords);
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("listFolderKeywords"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");	

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onListFolderKeywords(user,userhome,path);
				String[] keywords = getStorageServer(userhome,path).listFolderKeywords(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onListFolderKeywordsOK(user,userhome,path,keywords);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				reply_handler.setListPropertyValue("content",keywords);
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("backupDocument"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");	

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onBackupDocument(user,userhome,path);
				// The backup image is opaque bytes from the server, given to the OK hooks and
				// returned as the blob "content".
				byte[] image	= getStorageServer(userhome,path).backupDocument(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onBackupDocumentOK(user,userhome,path,image);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				reply_handler.setBlobPropertyValue("content",image);
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("backupFolder"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onBackupFolder(user,userhome,path);
				// Folder backups return their image the same way as document backups.
				byte[] image	= getStorageServer(userhome,path).backupFolder(user,userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onBackupFolderOK(user,userhome,path,image);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				reply_handler.setBlobPropertyValue("content",image);
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("backupCatalog"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");
				String scope		= handler.getPropertyValue("scope");
				// When the request has no "scope", the whole user home from "/" is used; for
				// example, an absent scope makes the hooks and the server receive "/".
				if(scope==null) scope = "/";

				// Listeners and server are still selected by "path", while the backup itself
				// receives "scope", so the two values can differ.
				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onBackupCatalog(user,userhome,scope);
				byte[] image = getStorageServer(userhome,path).backupCatalog(user,userhome,scope);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onBackupCatalogOK(user,userhome,scope,image);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");
				reply_handler.setBlobPropertyValue("content",image);
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("restoreDocument"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");
				// Restores read the image from the "image" property, not from "content" as the
				// binary save does.
				byte[] image		= handler.getBlobPropertyValue("image");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onRestoreDocument(user,userhome,path,image);
				getStorageServer(userhome,path).restoreDocument(user,userhome,path,image);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onRestoreDocumentOK(user,userhome,path,image);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("restoreFolder"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");	
				byte[] image		= handler.getBlobPropertyValue("image");

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onRestoreFolder(user,userhome,path,image);
				// Folder restores take the same inputs as document restores: user home, path and
				// image.
				getStorageServer(userhome,path).restoreFolder(user,userhome,path,image);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onRestoreFolderOK(user,userhome,path,image);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}else if(op.equals("restoreCatalog"))
		{
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");	
				byte[] image		= handler.getBlobPropertyValue("image");
				String scope		= handler.getPropertyValue("scope");
				// Same default as in backupCatalog: a missing scope means the whole user home.
				if(scope==null) scope = "/";

				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onRestoreCatalog(user,userhome,scope,image);
				// The catalog restore is sent to the server chosen by "path" but applies to
				// "scope".
				getStorageServer(userhome,path).restoreCatalog(user,userhome,scope,image);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onRestoreCatalogOK(user,userhome,scope,image);

				OMessageHandler reply_handler = new OMessageHandler();
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;				
		}else
		{
				// Unrecognised operations still read "userhome" and "path" to choose the server
				// and the listeners.
				String userhome		= handler.getPropertyValue("userhome");				
				String path			= handler.getPropertyValue("path");	

				// The server is looked up before the reply handler and listeners are prepared, so
				// it is fetched even if a pre-hook later throws.
				IStorageServer storageserver = getStorageServer(userhome,path);

				// One reply handler is shared by the pre-hooks, the server's command handling and
				// the OK hooks, so each can add properties that later steps see.
				OMessageHandler reply_handler = new OMessageHandler();
				IStorageListener[] listeners = getStorageListeners(userhome,path);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onDoCommand(user,userhome,path,op,handler,reply_handler);
				// The server decides what the op means and writes any results into reply_handler.
				storageserver.doCommand(user,userhome,path,op,handler,reply_handler);
				for(int i=0;i<listeners.length;i++)
					listeners[i].onDoCommandOK(user,userhome,path,op,handler,reply_handler);

				// Status is set after the server and every OK hook have run, so it is the last
				// property written before serialization.
				reply_handler.setPropertyValue("status","OK");								
				reply.write(reply_handler.unparse());
				return 200;
		}
		}catch(Exception e)
		{
			// The stack trace goes to standard error; the client gets only the exception class
			// name and message.
			e.printStackTrace();
			
			OMessageHandler reply_handler = new OMessageHandler();
			// Clients tell failures apart from success by this status value, since the HTTP code
			// stays 200.
			reply_handler.setPropertyValue("status","EXCEPTION");
			reply_handler.setPropertyValue("class",e.getClass().getName());
			// The exception's message is sent in "content", the same property that successful
			// replies use for their result.
			reply_handler.setPropertyValue("content",e.getMessage());			
			reply.write(reply_handler.unparse());
			// A separate reply handler is built here, so properties set on a branch's handler
			// before the failure are not sent.
			return 200;			
		}
	}

	/**
	 * Server routing for every branch goes through this public method, so a subclass can override
	 * it to change routing without touching the dispatch code.
	 */
	public IStorageServer getStorageServer(String userhome,String path)
	{
		return OWebStorageServer.getStorageServer(userhome,path);		
	}

	/**
	 * Listener lookup uses the same user home and path key as the server lookup and is just as
	 * overridable; each branch calls the hooks of the array it returns in array order.
	 */
	public IStorageListener[] getStorageListeners(String userhome,String path)
	{
		return OWebStorageServer.getStorageListeners(userhome,path);
	}
}
