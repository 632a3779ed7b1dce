/*
 * Copies and compares files across local folder trees. getAllSubDirPaths walks the folders depth
 * first, and getAllFilesWithExtension turns that walk into a flat list of file paths filtered by
 * suffix; the copy, sync and script methods all build on that list. copyFile copies only a missing
 * or older target and then gives it the source's modification time, so repeated runs skip
 * unchanged files. Folder arguments are joined to names by plain concatenation, so they need a
 * trailing separator.
 */
package com.welrovex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * 
 * OFileUtil provides methods to manipulate files and folders
 *
 */

public class OFileUtil{
	

	/**
	 * Syncs every PDF under the fixed source tree into the flat target folder; a failure is only
	 * printed.
	 */
	public static void main(String args[]){
		try{
			String sourcefolderpath = "E:\\ScannedBooksProcessed\\pdf\\";
			String targetfolderpath = "D:\\ScannedBooks\\pdf\\";
			OFileUtil util = new OFileUtil();
			util.syncFolderHierachyToSingleFolder(sourcefolderpath, targetfolderpath);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors the tree under src_folder into target_folder. Each target path is target_folder plus
	 * the source path with its first src_folder.length() characters cut, so src_folder must be
	 * spelled as the listed paths begin; e.g. "C:\a" and "C:\a\x\y.txt" give target_folder +
	 * "\x\y.txt".
	 */
	public static void copyFolder(String src_folder,String target_folder) throws Exception
	{
		ArrayList src_files = new ArrayList();
		getAllFilesWithExtension(src_folder,null,src_files,null,false);
		
		int src_folder_len = src_folder.length();
		for(int i=0,n=src_files.size();i<n;i++)
		{
			String src_path = (String) src_files.get(i);
			String target_path = target_folder + src_path.substring(src_folder_len);
			copyFile(src_path,target_path,true);
		}
	}
	
	/**
	 * With copy_if_source_is_newer set, a target whose modification time is at least the source's
	 * is left alone.
	 */
	public static void copyFile(String src_path,String target_path,boolean copy_if_source_is_newer) throws Exception
	{
		File src_file = new File(src_path);
		File target_file = new File(target_path);
		
		if(copy_if_source_is_newer)
		{
			if( target_file.exists() && target_file.isFile() && target_file.lastModified() >= src_file.lastModified() )
				return;
		}
		System.out.println("Copy " + src_path + " to " + target_path);
		
			FileInputStream fis = new FileInputStream(src_path);
			// Missing parent folders are created before the output stream opens, because opening a
			// file in a missing folder fails.
			target_file.getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(target_file);

			byte[] buf=new byte[65536];
			int read = 0;
			while((read = fis.read(buf,0,buf.length)) != -1)
			{
				fos.write(buf,0,read);
			}
			
			fis.close();
			fos.close();
		
		// The copied timestamp makes the next newer-than check see the two files as equal, so an
		// unchanged file is not copied again.
		target_file.setLastModified(src_file.lastModified());
	}
	
	/**
	 * Appends every file at any depth under folder_path whose path ends with extension, ignoring
	 * case; a null extension takes all files. excludes are matched by exact string and skip only
	 * that folder's own files, not its subfolders'.
	 */
	public static void getAllFilesWithExtension(String folder_path,String extension,ArrayList paths,ArrayList excludes,boolean use_relative_path) throws Exception
	{
		ArrayList subdirs = new ArrayList();
		subdirs.add(folder_path);
		getAllSubDirPaths(new File(folder_path),subdirs);
		
		String lcextension = extension!=null ? extension.toLowerCase() : null;
		
		for(int i=0,n=subdirs.size();i<n;i++)
		{
			String dirpath = (String) subdirs.get(i);
			if(excludes!=null && excludes.contains(dirpath)) continue;
			
			File dir = new File(dirpath);
			// listFiles gives null for a missing or unreadable folder, which is then skipped.
			File files[] = dir.listFiles();
			if(files != null)
			{
				for(int j=0;j<files.length;j++)
				{
					if(files[j].isDirectory()) continue;
					
					String path = files[j].getAbsolutePath();
					if(extension==null || path.toLowerCase().endsWith(lcextension))
					{
						if(use_relative_path)
							paths.add(path.substring(folder_path.length()));
						else
							paths.add(path);
					}
				}
			}
		}
	}
	
	/**
	 * Appends absolute folder paths, each folder before its own subfolders; a null or unlistable
	 * dir adds nothing.
	 */
	public static void getAllSubDirPaths(File dir,ArrayList sub_dirpaths) throws Exception
	{
		if(dir==null) return;
		File[] children = dir.listFiles();
		if(children == null) return;
		
	    for(int i=0;i<children.length;i++)
	    {
	    	if(children[i].isDirectory())
	    	{
	    		sub_dirpaths.add(children[i].getAbsolutePath());
	    		getAllSubDirPaths(children[i],sub_dirpaths);
	    	}
	    }
	}
	
	/**
	 * 
	 * list all files which doesn't exist in target folder
	 * 
	 * @param sourcefolderpath
	 * @param targetfolderpath
	 * @return
	 * @throws Exception
	 */
	public ArrayList<File> listFilesToCopy(String sourcefolderpath,String targetfolderpath) throws Exception{
		
		ArrayList<String> sourcepaths = new ArrayList<String>();
		OFileUtil.getAllFilesWithExtension(sourcefolderpath, ".pdf", sourcepaths, null, false);
		ArrayList<String> targetpaths = new ArrayList<String>();
		OFileUtil.getAllFilesWithExtension(targetfolderpath, ".pdf", targetpaths, null, false);
		
		ArrayList<File> newfiles = new ArrayList<File>();
		for(int i=0; i<sourcepaths.size(); i++){
			File f = new File(sourcepaths.get(i));
			
			// The file counts as present only if the target list holds exactly targetfolderpath
			// plus its name, so a same-named file in a target subfolder does not count.
			if(!targetpaths.contains(targetfolderpath + f.getName())){
				newfiles.add(f);
			}
		}
		return newfiles;
	}
	
	/**
	 * 
	 * Sync all files with pdf extension from sub-folders to a destination folder
	 * No file overwritten. No sub-folder hierachy maintained
	 * 
	 * @param sourcefolderpath
	 * @param targetfolderpath
	 * @throws Exception
	 */
	public void syncFolderHierachyToSingleFolder(String sourcefolderpath,String targetfolderpath) throws Exception{
		
		ArrayList<File> newfiles = listFilesToCopy(sourcefolderpath, targetfolderpath);
		
		for(int i=0; i<newfiles.size(); i++){
			File f = newfiles.get(i);
			// When several listed files share a name, the later one replaces the earlier copy only
			// if its modification time is newer.
			OFileUtil.copyFile(f.getAbsolutePath(), targetfolderpath + f.getName(), true);
		}
	}
	
	/**
	 * Generate ocr scripts for new files/files in sub-folders
	 * 
	 * @param sourcefolderpath
	 * @param targetfolderpath
	 * @param scriptpath
	 * @throws Exception
	 */
	public void generateOCRScripts(String sourcefolderpath,String targetfolderpath, String scriptpath) throws Exception{
		ArrayList<String> sourcepaths = new ArrayList<String>();
		OFileUtil.getAllFilesWithExtension(sourcefolderpath, ".PDF", sourcepaths, null, false);
		ArrayList<String> targetpaths = new ArrayList<String>();
		OFileUtil.getAllFilesWithExtension(targetfolderpath, ".txt", targetpaths, null, false);
		
		ArrayList<String> targetfilenames = new ArrayList<String>();
		for(int i=0; i<targetpaths.size(); i++){
			File f = new File(targetpaths.get(i));
			String filename = this.getFilenameWithoutExtension(f.getName());
			targetfilenames.add(filename);
		}
		System.out.println(targetfilenames.size());
		
		ArrayList<String> newfilenames = new ArrayList<String>();
		for(int i=0; i<sourcepaths.size(); i++){
			File f = new File(sourcepaths.get(i));
			// Names are compared up to the first dot, so "book.v2.pdf" and "book.txt" both give
			// "book" and the PDF counts as done.
			String filename = this.getFilenameWithoutExtension(f.getName());
			if(!targetfilenames.contains(filename)){
				newfilenames.add(filename);
			}
		}
		System.out.println(newfilenames.size());
		
		// New names go into numbered scripts of at most 15 lines; e.g. 32 names give
		// ocrdriver61.sh, ocrdriver62.sh and ocrdriver63.sh with 15, 15 and 2 lines.
		int scriptcount = 61;

		int filecount = 1;
		// i is advanced by the inner loop, one script per 15 files
		for(int i=0; i<newfilenames.size(); ){
			
			System.out.println("Generating script " + scriptcount);
			FileWriter writer = new FileWriter(scriptpath + "ocrdriver" + scriptcount + ".sh");

			writer.write("#!/bin/bash\n");

			for(int j=0; j<15; j++){
				if(i<newfilenames.size()){
					// Each name is single-quoted for bash, with an embedded quote written as '\''
					// so it's becomes 'it'\''s'.
					writer.write("./runocr61.sh '" + newfilenames.get(i).replace("'", "'\\''") + "'\n");
					i++;
				}
				else{
					break;
				}
			}
			scriptcount++;
			writer.flush();
			writer.close();
		}
	}
	
	/**
	 * Returns the text before the first dot, the whole name if there is none, or null for null;
	 * e.g. "a.b.pdf" gives "a".
	 */
	public String getFilenameWithoutExtension(String filename){
		
		if(filename==null) return null;
	    
	    int x = filename.indexOf('.');
	    if(x < 0) return filename;
	    return filename.substring(0, x);
	}
}
