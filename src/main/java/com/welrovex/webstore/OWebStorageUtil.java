package com.welrovex.webstore;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OSH;
import com.welrovex.security.IUser;
import com.welrovex.system.OMessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OWebStorageUtil {
	
	/**
	 * Milliseconds in one day: 24*60*60*1000 = 86,400,000.
	 */
	public static final long ONEDAY = 24*60*60*1000l;
	
	public void archiveUserHome(IUser user, String userhome, String scope, long modified_since, OutputStream output)
	throws Exception {
		ArrayList list = new ArrayList();
		IStorageServer server=OWebStorageServer.getStorageServer(userhome, scope);
		ICatalog catalog = server.loadCatalog(user, userhome, scope);
		// The comparison is strict, so an item whose modification time equals modified_since is
		// left out of the archive.
		if(catalog.getLastModified()>modified_since)
			list.add("");	
		IItem[] folderitems=catalog.listFolders(new String[0]);
		for(int i=0;i<folderitems.length;i++){
			String foldername=folderitems[i].getName();
			// Only folders under scope are included. Folders elsewhere in the catalog are skipped,
			// along with their documents.
			if(foldername.startsWith(scope)){
				server=OWebStorageServer.getStorageServer(userhome, foldername);
				IFolder folder=server.loadFolder(user, userhome, foldername);
				if(folder.getLastModified()>modified_since)
					list.add(foldername);
				IItem[] docitems=folder.listDocuments(new String[0]);
				for(int j=0;j<docitems.length;j++){
					String docname=docitems[j].getName();
					if(docitems[j].getLastModified()>modified_since)
						list.add(foldername+docname);
				}
			}
		}
		// Archive layout, which readList and readImage read back in the same order: a 4-byte entry
		// count, then each name as a 4-byte length plus encoded bytes, then one length-prefixed
		// image per name in list order. The entry "" stands for the catalog, a name ending in "/"
		// for a folder, and anything else for a document.
		int n=list.size();
		byte[] ibuf = new byte[4];
		OTypeCoder.toBytes(n, ibuf, 0);
		output.write(ibuf);
		for(int i=0;i<n;i++){
			String entryname=(String)list.get(i);
			byte[] bentry=OTypeCoder.toBytes(entryname);
			OTypeCoder.toBytes(bentry.length, ibuf, 0);
			output.write(ibuf);
			output.write(bentry);
		}
		for(int i=0;i<n;i++){
			String entry=(String)list.get(i);
			byte[] image;
			if(entry.equals("")){
				server=OWebStorageServer.getStorageServer(userhome, "");
				image=server.backupCatalog(user, userhome, scope);
				writeImage(image, output);
			}else if(entry.endsWith("/")){
				server=OWebStorageServer.getStorageServer(userhome, entry);
				image=server.backupFolder(user, userhome, entry);
				writeImage(image, output);
			}else{
				server=OWebStorageServer.getStorageServer(userhome, entry);
				image=server.backupDocument(user, userhome, entry);
				writeImage(image, output);
			}
		}
	}
	
	public void restoreUserHome(IUser user, String userhome, String scope, InputStream input)
	throws Exception {
		// Images follow the name list in the same order, so each branch must read exactly one
		// image per entry, or every later entry gets the wrong bytes.
		String[] entries=readList(input);
		byte[] image;
		IStorageServer server;
		for(int i=0;i<entries.length;i++){
			String entry=entries[i];
			if(entry.equals("")){
				image=readImage(input);
				server=OWebStorageServer.getStorageServer(userhome, scope);
				server.restoreCatalog(user, userhome, scope, image);
			}else if(entry.endsWith("/")){
				image=readImage(input);
				server=OWebStorageServer.getStorageServer(userhome, entry);
				server.restoreFolder(user, userhome, entry, image);
			}else{
				byte[] docimage=readImage(input);
				server=OWebStorageServer.getStorageServer(userhome, entry);
				server.restoreDocument(user, userhome, entry, docimage);
			}
		}
	}
	
	/**
	 * 
	 * @param user
	 * @param scope
	 * @param exportpath export directory
	 * @param cleantarget if true, the export directory is cleared before exporting
	 * @return external paths that have no counterpart in the storage
	 * @throws Exception
	 */
	public String[] exportFolder(IUser user, String userhome, String scope, String exportpath, boolean cleantarget)
	throws Exception {
		String exportroot=exportpath;
		// The trailing "/" is stripped so that joining it with paths that start with "/" does not
		// double the separator.
		if(exportroot.endsWith("/"))
			exportroot=exportroot.substring(0, exportroot.length()-1);
		ArrayList external_only=new ArrayList();
		if(cleantarget){
			// This must run before the directory is cleared, because it compares the existing
			// files with the storage and they are gone after delDir.
			listExternalOnly(user, userhome, scope, exportroot, external_only);
			// clear all files inside destination directory
			OSH osh=new OSH(new String[0]);
			File delroot=new File(exportroot);
			if(!delroot.exists()) delroot.mkdirs();
			osh.delDir(delroot);
		}
		IStorageServer server=OWebStorageServer.getStorageServer(userhome, scope);
		ICatalog catalog = server.loadCatalog(user, userhome, scope);
		IItem[] folderitems=catalog.listFolders(new String[0]);
		for(int i=0;i<folderitems.length;i++){
			String foldername=folderitems[i].getName();
			if(foldername.startsWith(scope)){
				// create export folder
				File exportfolder=new File(exportroot+foldername.substring(scope.length()-1));
				if(!exportfolder.exists()) exportfolder.mkdirs();
			}
		}
		// Every export directory is created in the loop above before any file is written here, so
		// each FileOutputStream has an existing parent.
		for(int i=0;i<folderitems.length;i++){
			String foldername=folderitems[i].getName();
			if(foldername.startsWith(scope)){
				server=OWebStorageServer.getStorageServer(userhome, foldername);
				IFolder folder=server.loadFolder(user, userhome, foldername);	
				IItem[] docitems=folder.listDocuments(new String[0]);
				for(int j=0;j<docitems.length;j++){
					String docname=docitems[j].getName();
					long doc_last_modified=docitems[j].getLastModified();
					docitems[j].getKeywords();
					server=OWebStorageServer.getStorageServer(userhome, foldername+docname);
					byte[] binary = server.loadDocumentAsBinary(user, userhome, foldername+docname);
					File exportfile=new File(exportroot+foldername.substring(scope.length()-1)+docname);
					FileOutputStream fos=new FileOutputStream(exportfile);
					fos.write(binary);
					fos.close();
					// Set after the stream is closed, so the exported file carries the storage
					// timestamp rather than the time it was written.
					exportfile.setLastModified(doc_last_modified);
				}
			}
		}
		String[] array=new String[external_only.size()];
		external_only.toArray(array);
		return array;
	}

	/**
	 * 
	 * @param user
	 * @param userhome
	 * @param scope
	 * @param importpath
	 * @param cleantarget
	 * @param includes
	 * @param excludes
	 * @return internal_only
	 * @throws Exception
	 */
	public String[] importFolder(IUser user, String userhome, String scope, String importpath, boolean cleantarget, String[] includes, String[] excludes)
	throws Exception {
		String importroot=importpath;
		if(importroot.endsWith("/")) importroot=importroot.substring(0, importroot.length()-1);
		// The import runs first. listInternalOnly then finds the storage items with no local file,
		// and those are deleted. When cleantarget is false the array stays empty and nothing is
		// deleted.
		importFolderHelper(user, userhome, scope, new File(importroot), includes, excludes);
		ArrayList internal_only=new ArrayList();
		if(cleantarget)
			listInternalOnly(user, userhome, scope, importroot, internal_only);
		String[] array=new String[internal_only.size()];
		internal_only.toArray(array);
		deleteObjects(user, userhome, array);
		return array;
	}	
	
	/**
	 * Recursive method to import directories and files from the local file system
	 * @param user
	 * @param userhome
	 * @param path storage folder path, ending with "/"
	 * @param importfolder
	 * @param includes
	 * @param excludes
	 * @throws Exception
	 */
	private void importFolderHelper(IUser user, String userhome, String path, File importfolder, String[] includes, String[] excludes)
	throws Exception {
		// first define remote storage directory
		IStorageServer server=OWebStorageServer.getStorageServer(userhome, path);
		if(!server.hasFolder(user, userhome, path)){
			// create remote folder
			server.newFolder(user, userhome, path);
		}
		File[] files=importfolder.listFiles();
		for(int i=0;i<files.length;i++){
			if(files[i].isDirectory()){
				String childpath=files[i].getAbsolutePath();
				// The include and exclude rules are matched against the absolute local path of
				// subdirectories only. Files are imported at every level that is reached. With an
				// empty includes array, no subdirectory is imported.
				if(isIncluded(childpath, includes)&&!isExcluded(childpath, excludes))
					importFolderHelper(user, userhome, path+files[i].getName()+"/", files[i], includes, excludes);
			}else{
				// determine remote file name
				String docpath=path+files[i].getName();
				// create doc remote
				server=OWebStorageServer.getStorageServer(userhome, docpath);
				// A document is created only if it is missing, but its content is always
				// overwritten with the local file.
				if(!server.hasDocument(user, userhome, docpath)){
					// create remote doc
					server.newDocument(user, userhome, docpath);
				}
				byte[] content=readFile(files[i].getAbsolutePath());
				server.saveDocumentAsBinary(user, userhome, docpath, content);
			}
		}
	}

	/**
	 * 
	 * @param path
	 * @param paths
	 * @return true if path starts with one of the given paths
	 */
	private boolean isIncluded(String path, String[] paths){
		for(int i=0;i<paths.length;i++){
			// This is a plain string prefix test with no path-boundary check, so "/a/b" also
			// matches "/a/bc".
			if(path.startsWith(paths[i]))
				return true;
		}	
		return false;
	}
	
	/**
	 * 
	 * @param path
	 * @param paths
	 * @return true if path starts with one of the given paths
	 */
	private boolean isExcluded(String path, String[] paths){
		for(int i=0;i<paths.length;i++){
			if(path.startsWith(paths[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Sends the items modified since lastsync to a remote storage program.
	 * The reply contains an archive of remote items, which is restored locally, and a list of
	 * fully qualified paths to be deleted.
	 * 
	 * @param user IUser
	 * @param userhome String
	 * @param scope String
	 * @param remote_storagepage_url String e.g. "http://storage.example/remotewebsite/_cgi_/storagepage"
	 * @param remote_userhome String
	 * @param remote_path String
	 * @param lastsync last synchronisation time
	 * @param deletelist paths deleted locally
	 * @return deletelist, files to be removed from the local storage
	 */
	public String[] synchronizeFolder(IUser user, String userhome, String scope, String remote_storagepage_url, String remote_userhome, String remote_path, long lastsync, String[] deletelist)
	throws Exception {
		// archive entire user home								
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		archiveUserHome(user, userhome, scope, lastsync, bos);
		byte[] archive=bos.toByteArray();
		// message fields define the folder for which to synchronize
		OMessageHandler handler=new OMessageHandler();
		handler.setPropertyValue("userhome", remote_userhome);
		handler.setPropertyValue("path", remote_path);
		handler.setPropertyValue("scope", scope);
		handler.setPropertyValue("lastsync", Long.toString(lastsync));
		handler.setListPropertyValue("deletelist", deletelist);
		handler.setBlobPropertyValue("archive", archive);
		byte[] request=handler.unparse();
		byte[] reply=postRequest(remote_storagepage_url, request);
		// handle reply message
		OMessageHandler reply_handler=new OMessageHandler();
		reply_handler.parse(reply);
		byte[] reply_content=reply_handler.getBlobPropertyValue("content");
		String[] reply_deletelist=reply_handler.getListPropertyValue("deletelist");
		// use new files to update local storage
		ByteArrayInputStream bis=new ByteArrayInputStream(reply_content);
		// The reply archive is restored before the reply deletelist is applied, so items that are
		// both sent and deleted end up deleted.
		restoreUserHome(user, userhome, scope, bis);
		deleteObjects(user, userhome, reply_deletelist);
		return reply_deletelist;
	}
	
	/**
	 * Sync between this office and remote archive
	 * Remote archive may be a folder archive or entire website
	 * 
	 * @param remote_archive archive, produced by archiveUserHome method
	 * @param remote_scope, the top directory of the remote archive; this directory is converted to the local scope
	 * i.e. "/Materials/" or "/Office/Materials/"
	 * @param lastsync last synchronization time with this office
	 * @param remote_deletelist (if any)
	 * @return archive of the local items modified since lastsync, in remote form
	 * @throws Exception
	 */
	public byte[] mergeFolderWithArchive(IUser user, String userhome, String scope, byte[] remote_archive, String remote_scope, long lastsync, String[] remote_deletelist)
	throws Exception {
		ByteArrayInputStream input=new ByteArrayInputStream(remote_archive);
		String[] entries=readList(input);
		for(int i=0;i<entries.length;i++){
			String entry2=entries[i];
			// Every image is read, also for skipped entries, so later entries stay aligned.
			byte[] image2=readImage(input);
			if(entry2.equals("")||entry2.startsWith(remote_scope)){
				// Remote names are moved from remote_scope to scope. For example, remote_scope
				// "/Materials/", scope "/Office/Materials/" and entry "/Materials/a.txt" give
				// "/Office/Materials/a.txt".
				String entry1=entry2.equals("")?"":scope+entry2.substring(remote_scope.length());
				if(entry1.equals("")){
					// Catalog
					IStorageServer server=OWebStorageServer.getStorageServer(userhome, scope);
					byte[] image1=server.backupCatalog(user, userhome, scope);
					byte[] merged=mergeCatalogImage(image1, scope, image2, remote_scope, lastsync, remote_deletelist);
					server.restoreCatalog(user, userhome, scope, merged);
				}else if(entry1.endsWith("/")){
					// Folder
					IStorageServer server=OWebStorageServer.getStorageServer(userhome, entry1);
					// A missing folder or document is created first, so that backup has a local
					// image to merge into.
					if(!server.hasFolder(user, userhome, entry1))
						server.newFolder(user, userhome, entry1);
					byte[] image1=server.backupFolder(user, userhome, entry1);
					byte[] merged=mergeFolderImage(image1, scope, image2, remote_scope, lastsync, remote_deletelist);
					server.restoreFolder(user, userhome, entry1, merged);
				}else{
					// Document
					IStorageServer server=OWebStorageServer.getStorageServer(userhome, entry1);
					if(!server.hasDocument(user, userhome, entry1))
						server.newDocument(user, userhome, entry1);
					byte[] image1=server.backupDocument(user, userhome, entry1);
					byte[] merged=mergeDocumentImage(image1, scope, image2, remote_scope, lastsync, remote_deletelist);
					server.restoreDocument(user, userhome, entry1, merged);
				}
			}
		}
		ByteArrayOutputStream output=new ByteArrayOutputStream();
		ArrayList list=new ArrayList();
		IStorageServer server=OWebStorageServer.getStorageServer(userhome, scope);
		ICatalog catalog = server.loadCatalog(user, userhome, scope);
		if(catalog.getLastModified()>lastsync)
			list.add("");	
		IItem[] folderitems=catalog.listFolders(new String[0]);
		for(int i=0;i<folderitems.length;i++){
			String foldername=folderitems[i].getName();
			if(foldername.startsWith(scope)){
				server=OWebStorageServer.getStorageServer(userhome, foldername);
				IFolder folder=server.loadFolder(user, userhome, foldername);
				if(folder.getLastModified()>lastsync)
					list.add(remote_scope+foldername.substring(scope.length()));
				IItem[] docitems=folder.listDocuments(new String[0]);
				for(int j=0;j<docitems.length;j++){
					String docname=docitems[j].getName();
					if(docitems[j].getLastModified()>lastsync)
						list.add(remote_scope+foldername.substring(scope.length())+docname);
				}
			}
		}
		int n=list.size();
		byte[] ibuf = new byte[4];
		OTypeCoder.toBytes(n, ibuf, 0);
		output.write(ibuf);
		for(int i=0;i<n;i++){
			String entryname=(String)list.get(i);
			byte[] bentry=OTypeCoder.toBytes(entryname);
			OTypeCoder.toBytes(bentry.length, ibuf, 0);
			output.write(ibuf);
			output.write(bentry);
		}
		for(int i=0;i<n;i++){
			String remoteentry=(String)list.get(i);
			byte[] image;
			byte[] converted;
			if(remoteentry.equals("")){
				server=OWebStorageServer.getStorageServer(userhome, scope);
				image=server.backupCatalog(user, userhome, scope);
				converted=convertCatalogImage(image, scope, remote_scope, lastsync, remote_deletelist);
				writeImage(converted, output);
			}else if(remoteentry.endsWith("/")){
				// The remote name is mapped back to the local one to load the image, then the
				// image is converted to remote form before it is written.
				String localentry=scope+remoteentry.substring(remote_scope.length());
				server=OWebStorageServer.getStorageServer(userhome, localentry);
				image=server.backupFolder(user, userhome, localentry);
				converted=convertFolderImage(image, scope, remote_scope, lastsync, remote_deletelist);
				writeImage(converted, output);
			}else{
				String localentry=scope+remoteentry.substring(remote_scope.length());
				server=OWebStorageServer.getStorageServer(userhome, localentry);
				image=server.backupDocument(user, userhome, localentry);
				converted=convertDocumentImage(image, scope, remote_scope, lastsync, remote_deletelist);
				writeImage(converted, output);
			}
		}
		return output.toByteArray();
	}
	
	/**
	 * reads an image from an archive
	 * 
	 * @param input InputStream (continued reading images)
	 * @return byte array
	 * @throws Exception
	 */
	private byte[] readImage(InputStream input) throws Exception{
		byte[] ibuf=new byte[4];
		readBytes(input, ibuf);
		int size=OTypeCoder.toInt(ibuf, 0);
		return readBlock(input, size);
	}	
	
	/**
	 * reads a block of the given length, growing the buffer only as data arrives
	 */
	private byte[] readBlock(InputStream input, int size) throws Exception {
		// A negative length can only come from a corrupt or hostile archive, so it is rejected
		// before any buffer is sized from it.
		if(size<0) throw new IOException("Invalid archive length: "+size);
		// The first allocation is capped at 8192 bytes, so a large length read from the stream
		// reserves nothing until that much data has actually arrived. A length of 0 skips the loop
		// and returns an empty array.
		int chunk=Math.min(size, 8192);
		ByteArrayOutputStream bos=new ByteArrayOutputStream(chunk);
		byte[] buf=new byte[chunk];
		int remaining=size;
		while(remaining>0){
			int hbytesread=input.read(buf, 0, Math.min(buf.length, remaining));
			// The stream ended before the announced length was read, so the archive is truncated.
			if(hbytesread<0) throw new EOFException();
			bos.write(buf, 0, hbytesread);
			remaining-=hbytesread;
		}
		return bos.toByteArray();
	}
	
	private String[] readList(InputStream input) throws Exception {
		byte[] ibuf=new byte[4];
		readBytes(input, ibuf);
		int count=OTypeCoder.toInt(ibuf, 0);
		// Checked before the loop so a corrupt count fails here rather than looping on garbage
		// entries.
		if(count<0) throw new IOException("Invalid archive entry count: "+count);
		ArrayList entries=new ArrayList();
		for(int i=0;i<count;i++){
			readBytes(input, ibuf);
			int size=OTypeCoder.toInt(ibuf, 0);
			byte[] sbuf=readBlock(input, size);
			entries.add(OTypeCoder.toString(sbuf));
		}
		String[] list=new String[entries.size()];
		entries.toArray(list);
		return list;
	}
	
	/**
	 * reads entire bytes buffer from the InputStream
	 * 
	 * @param input
	 * @param buf
	 * @throws Exception
	 */
	private void readBytes(InputStream input, byte[] buf)
	throws Exception {
		// read until the buffer is full
		int read_so_far=0;
		while(read_so_far<buf.length){
			// InputStream.read may return fewer bytes than asked for, so the loop continues until
			// the buffer is full. A return of 0 just retries, and -1 means the stream ended too
			// early.
			int hbytesread=input.read(buf, read_so_far, buf.length-read_so_far);
			if(hbytesread<0)
				throw new EOFException();
			if(hbytesread>0)
				read_so_far+=hbytesread;
		}		
	}
	
	/**
	 *  writes an image to an archive
	 *  
	 * @param docimage
	 * @param output
	 * @throws Exception
	 */
	private void writeImage(byte[] docimage, OutputStream output)
	throws Exception {
		byte[] ibuf=new byte[4];
		OTypeCoder.toBytes(docimage.length, ibuf, 0);
		output.write(ibuf);
		output.write(docimage);
	}	
	
	/**
	 * Merges a local catalog image with a catalog image from a remote site
	 * 
	 * @param catalog1: byte array, serialized catalog image, containing catalog1
	 * @param scope1: String, path of catalog 1, e.g. "/offices/office345/documents/"
	 * @param catalog2: byte array, serialized catalog image, containing catalog2
	 * @param scope2: String, path of catalog 2, e.g. "/documents/"
	 * @param lastsync, long, remote time of last synchronization
	 * @param deletelist2
	 * @return merged copy of catalog1
	 * @throws Exception
	 */
	private byte[] mergeCatalogImage(byte[] catalog1, String scope1, byte[] catalog2, String scope2, long lastsync, String[] deletelist2)
	throws Exception {
		OWebDocument webdoc1=new OWebDocument();
		webdoc1.parse(catalog1);
		OWebDocument webdoc2=new OWebDocument();
		webdoc2.parse(catalog2);
		// update local items with any recently modified remote items
		String[] keywords=new String[1];
						keywords[0]="Folder";
		OWebDocumentItem[] items2=webdoc2.getModifiedItemsSince(keywords, lastsync);
		for(int i=0;i<items2.length;i++){
			OWebDocumentItem item2=items2[i];
			String folderpath2=item2.getName();
			if(folderpath2.startsWith(scope2)){
				String folderpath1=scope1+folderpath2.substring(scope2.length());
				OWebDocumentItem item1=(OWebDocumentItem)webdoc1.m_Items.get(folderpath1);
				// The newer timestamp wins. A remote item replaces the local one only when the
				// local one is absent or strictly older, so on a tie the local item is kept.
				if(item1==null||item1.m_LastModified<item2.m_LastModified){
					// create or replace item1
					OWebDocumentItem newitem1=new OWebDocumentItem(webdoc1);
					newitem1.m_Name=folderpath1;
					newitem1.m_LastModified=item2.m_LastModified;
					newitem1.m_Length=item2.m_Length;
					newitem1.m_Lists=item2.m_Lists;
					newitem1.m_Value=item2.m_Value;
					webdoc1.m_Items.put(folderpath1, newitem1);
				}
			}
		}
		// update deleted items
		for(int i=0;i<deletelist2.length;i++){
			if(deletelist2[i].endsWith("/")){
				String folderpath2=deletelist2[i];
				// Entries are assumed to start with scope2. Their prefix is replaced without a
				// check.
				String folderpath1=scope1+folderpath2.substring(scope2.length());
				OWebDocumentItem item1=(OWebDocumentItem)webdoc1.m_Items.get(folderpath1);
				if(item1!=null){
					String[] deleted=new String[1];
					deleted[0]="deleted";
					// Deleted folders are kept in the catalog and tagged with the keyword
					// "deleted", not removed.
					item1.addKeywords(deleted);
				}
			}
		}
		return webdoc1.unparse();
	}
	
	/**
	 * Merges a local folder image with a folder image from a remote site
	 * 
	 * @param folder1: byte array, serialized catalog image, containing folder1
	 * @param scope1: String, path of folder 1, e.g. "/offices/office345/documents/materials/"
	 * @param folder2: byte array, serialized catalog image, containing folder2
	 * @param scope2: String, path of folder 2, e.g. "/materials/"
	 * @param lastsync, long, remote time of last synchronization
	 * @param deletelist2
	 * @return merged copy of folder1
	 * @throws Exception
	 */
	private byte[] mergeFolderImage(byte[] folder1, String scope1, byte[] folder2, String scope2, long lastsync, String[] deletelist2)
	throws Exception {
		OWebDocument webdoc1=new OWebDocument();
		webdoc1.parse(folder1);
		OWebDocument webdoc2=new OWebDocument();
		webdoc2.parse(folder2);
		// update local items with any recently modified remote items
		String[] keywords=new String[1];
						keywords[0]="Document";
		OWebDocumentItem[] items2=webdoc2.getModifiedItemsSince(keywords, lastsync);
		for(int i=0;i<items2.length;i++){
			OWebDocumentItem item2=items2[i];
			String docname2=item2.getName();
			// Document keys are relative to their folder, so the remote key is used unchanged.
			String docname1=docname2;
			OWebDocumentItem item1=(OWebDocumentItem)webdoc1.m_Items.get(docname1);
			if(item1==null||item1.m_LastModified<item2.m_LastModified){
				// create or replace item1
				OWebDocumentItem newitem1=new OWebDocumentItem(webdoc1);
				newitem1.m_Name=docname1;
				newitem1.m_LastModified=item2.m_LastModified;
				newitem1.m_Length=item2.m_Length;
				newitem1.m_Lists=item2.m_Lists;
				newitem1.m_Value=item2.m_Value;
				webdoc1.m_Items.put(docname1, newitem1);
			}
		}
		// update deleted items
		for(int i=0;i<deletelist2.length;i++){
			// filename must start with webdoc2.m_Name (and contain no further "/")
			if(deletelist2[i].startsWith(webdoc2.m_Name)){
				String docname2=deletelist2[i].substring(webdoc2.m_Name.length());
				if(docname2.indexOf("/")==-1){
					String docname1=docname2;
					OWebDocumentItem item1=(OWebDocumentItem)webdoc1.m_Items.get(docname1);
					if(item1!=null){
						String[] deleted=new String[1];
						deleted[0]="deleted";
						item1.addKeywords(deleted);
					}
				}
			}
		}
		return webdoc1.unparse();
	}
	
	/**
	 * Merges a local document image with a document image from a remote site
	 * 
	 * @param doc1: byte array, serialized document image, containing document1
	 * @param scope1: String, path of document 1, e.g. "/offices/office345/documents/materials/document.txt"
	 * @param doc2: byte array, serialized document image, containing document2
	 * @param scope2: String, path of document 2, e.g. "/materials/document.txt"
	 * @param lastsync, long, remote time of last synchronization
	 * @param deletelist2
	 * @return merged copy of doc1
	 * @throws Exception
	 */
	private byte[] mergeDocumentImage(byte[] doc1, String scope1, byte[] doc2, String scope2, long lastsync, String[] deletelist2)
	throws Exception {
		OWebDocument webdoc1=new OWebDocument();
		webdoc1.parse(doc1);
		OWebDocument webdoc2=new OWebDocument();
		webdoc2.parse(doc2);
		// The remote content and timestamp replace the local ones unconditionally. Only the local
		// m_Name is kept.
		webdoc1.m_LastModified=webdoc2.m_LastModified;
		webdoc1.m_Items=webdoc2.m_Items;
		return webdoc1.unparse();
	}
	
	/**
	 * Converts a local catalog image into remote form
	 * All keys within scope are converted from scope to remote_scope, other keys are dropped
	 * 
	 *  @param 	image, serialized catalog with scope= scope (e.g. /documents/)
	 *  @param 	scope, top directory of local WebStorage, e.g. "/" on a remote site, or "/products/" on a local site
	 *  @param 	remote_scope top directory of remote archive "/documents/" on a remote site or "/public/documents/" on a local site
	 *  @param 	lastsync (remote) time of last synchronization
	 *  @param  remote_deletelist list of deleted files since lastsync
	 *  @return converted image
	 * @throws Exception
	 */
	private byte[] convertCatalogImage(byte[] image, String scope, String remote_scope, long lastsync, String[] remote_deletelist)
	throws Exception {
		OWebDocument webdoc=new OWebDocument();
		webdoc.parse(image);
		Iterator iter=webdoc.m_Items.keySet().iterator();

		// convert the keys
		HashMap newitems=new HashMap();
		while(iter.hasNext()){
			String name=(String)iter.next();
			// Keys outside scope are dropped from the converted image.
			if(!name.startsWith(scope)) continue;
			String converted_name=remote_scope+name.substring(scope.length());
			OWebDocumentItem item=(OWebDocumentItem)webdoc.m_Items.get(name);
			// The item name is rewritten together with its key so the two stay equal.
			item.m_Name=converted_name;
			newitems.put(converted_name, item);
		}
		webdoc.m_Items=newitems;
		
		return webdoc.unparse();
	}

	/**
	 * Converts a local folder image into remote form
	 * This is achieved by converting the m_Name from scope to remote_scope
	 * 
	 *  @param 	image, serialized folder with scope= scope (e.g. /documents/)
	 *  @param 	scope, top directory of local WebStorage, e.g. "/" on a remote site, or "/products/" on a local site
	 *  @param 	remote_scope top directory of remote archive "/documents/" on a remote site or "/public/documents/" on a local site
	 *  @param 	lastsync (remote) time of last synchronization
	 *  @param  remote_deletelist list of deleted files since lastsync
	 *  @return converted image
	 * @throws Exception
	 */
	private byte[] convertFolderImage(byte[] image, String scope, String remote_scope, long lastsync, String[] remote_deletelist)
	throws Exception {
		OWebDocument webdoc=new OWebDocument();
		webdoc.parse(image);
		String name=webdoc.m_Name;
		// m_Name must start with scope. A shorter name makes substring throw, and a name with a
		// different prefix keeps stray characters.
		String converted_name=remote_scope+name.substring(scope.length());
		webdoc.m_Name=converted_name;
		return webdoc.unparse();
	}

	/**
	 * Converts a local document image into remote form
	 * This is achieved by converting the m_Name from scope to remote_scope
	 * 
	 *  @param 	image, serialized document with scope= scope (e.g. /documents/)
	 *  @param 	scope, top directory of local WebStorage, e.g. "/" on a remote site, or "/products/" on a local site
	 *  @param 	remote_scope top directory of remote archive "/documents/" on a remote site or "/public/documents/" on a local site
	 *  @param 	lastsync (remote) time of last synchronization
	 *  @param  remote_deletelist list of deleted files since lastsync
	 *  @return converted image
	 * @throws Exception
	 */
	private byte[] convertDocumentImage(byte[] image, String scope, String remote_scope, long lastsync, String[] remote_deletelist)
	throws Exception {
		OWebDocument webdoc=new OWebDocument();
		webdoc.parse(image);
		String name=webdoc.m_Name;
		String converted_name=remote_scope+name.substring(scope.length());
		webdoc.m_Name=converted_name;
		return webdoc.unparse();
	}
	
	/**
	 * finds all external objects (folders & documents) that don't exist any longer on the internal storage site
	 * 
	 * @param user
	 * @param internal_root
	 * @param external_root
	 * @param list
	 * @throws Exception
	 */
	private void listExternalOnly(IUser user, String userhome, String internal_root, String external_root, ArrayList list)
	throws Exception {
		File external_folder=new File(external_root);
		File[] external_files=external_folder.listFiles();
		if(external_files==null) return;
		IStorageServer server;
		for(int i=0;i<external_files.length;i++){
			String name=external_files[i].getName();
			String external_path=external_files[i].getAbsolutePath();
			if(external_files[i].isDirectory()){
				// folder
				String path=internal_root+name+"/";
				if(!external_path.endsWith("/")) external_path=external_path+"/";
				server=OWebStorageServer.getStorageServer(userhome, path);
				if(!server.hasFolder(user, userhome, path)){
					list.add(external_path);
				}
				// The recursion continues into the directory even when the folder is missing from
				// storage, so its files are listed as external-only as well.
				listExternalOnly(user, userhome, path, external_path, list);
			}else{
				// document
				String path=internal_root+name;
				server=OWebStorageServer.getStorageServer(userhome, path);
				if(!server.hasDocument(user, userhome, path)){
					list.add(external_path);
				}
			}
		}
	}

	
	/**
	 * finds all internal objects (folders & documents) that don't exist any longer on the external site
	 * 
	 * @param user
	 * @param internal_root
	 * @param external_root
	 * @param list
	 * @throws Exception
	 */
	private void listInternalOnly(IUser user, String userhome, String internal_root, String external_root, ArrayList list)
	throws Exception {
		IStorageServer server=OWebStorageServer.getStorageServer(userhome, internal_root);
		ICatalog catalog = server.loadCatalog(user, userhome, internal_root);
		IItem[] folderitems=catalog.listFolders(new String[0]);
		for(int i=0;i<folderitems.length;i++){
			String foldername=folderitems[i].getName();
			if(foldername.startsWith(internal_root)){
				// determine external path and check if it still exists
				String external_path=external_root+foldername.substring(internal_root.length()-1);
				File external_file=new File(external_path);
				if(!external_file.exists())
					list.add(foldername);
				// check all files in the folder
				server=OWebStorageServer.getStorageServer(userhome, foldername);
				IFolder folder=server.loadFolder(user, userhome, foldername);
				IItem[] docitems=folder.listDocuments(new String[0]);
				for(int j=0;j<docitems.length;j++){
					String docname=docitems[j].getName();
					String doc_external_path=external_path+docname;
					// determine external path and check if it still exists
					external_file=new File(doc_external_path);
					if(!external_file.exists())
						list.add(foldername+docname);
				}
			}
		}
	}
	
	/**
	 * deletes a list of documents & folders
	 * 
	 * @param user
	 * @param deletelist full paths; documents are deleted first, then folders
	 * @throws Exception
	 */
	private void deleteObjects(IUser user, String userhome, String[] deletelist)
	throws Exception {
		// delete files
		for(int i=0;i<deletelist.length;i++){
			String name=deletelist[i];
			if(!name.endsWith("/")){
				IStorageServer server = OWebStorageServer.getStorageServer(userhome, name);
				server.deleteDocument(user, userhome, name);
			}
		}
		for(int i=0;i<deletelist.length;i++){
			String name=deletelist[i];
			if(name.endsWith("/")){
				IStorageServer server = OWebStorageServer.getStorageServer(userhome, name);
				server.deleteFolder(user, userhome, name);
			}
		}
	}	
	
	
	private byte[] postRequest(String url, byte[] request)
	throws Exception {
		return null;
	}
	
	/**
	 * loads entire file into memory
	 * @param filepath
	 * @return
	 */
	private byte[] readFile(String filepath)
	throws Exception {
		File file=new File(filepath);
		FileInputStream fis=new FileInputStream(file);
		try{
		// The file length is narrowed to int, so files of 2 GiB or more are not read correctly.
		int len=(int)file.length();
		byte[] buf=new byte[len];
		int read_so_far=0;
		while(read_so_far<len){
			int hbytesread=fis.read(buf, read_so_far, len-read_so_far);
			// If the file becomes shorter while it is being read, this ends with EOFException
			// instead of returning a partly filled buffer.
			if(hbytesread<0)
				throw new EOFException();
			if(hbytesread>0)
				read_so_far+=hbytesread;
		}
		return buf;
		}finally{
			fis.close();
		}
	}	
}
