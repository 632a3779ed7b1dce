package com.welrovex.procedure;

import com.welrovex.client.OTypeCoder;
import com.welrovex.sync.OBinaryDiff;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

// deploy as compressed zip package
// create full update package file.osi or differential update package file.osd
// file.osi - Open Spot Installation Package - full update
// file.osd - Open Spot Differential Package - differential update
// file.osd = [int dzp length][file.dzp][int dif length][file.dif]
//		- file.dzp zip of entries diffed against the entries of the previous file.osi
//		- file.dif list of deleted/modified entries of file.osi
// 
public class ODeployProcedure
{
	//
	// Build Functions
	//
	public void buildOSI(String bintree, String tier, String module, String synctree) throws Exception
	{
		// get the sync's OSI path
		OTreeNodeFactory syncfactory = OTreeNodeFactory.getInstance(synctree);
		// The package file name is derived from tier and module, e.g. tier "tier1" and module
		// "acc" give "/tier1_acc.osi" at the sync root.
		OTreeNode syncnode = syncfactory.getRootNode(synctree);
		OTreeNode osinode = syncfactory.getNode(syncnode, "/" + tier + "_" + module + ".osi");
		String osipath = osinode.getAbsolutePath();

		// get the bintree's module folder
		OTreeNodeFactory binfactory = OTreeNodeFactory.getInstance(bintree);
		OTreeNode binnode = binfactory.getRootNode(bintree);
		// The module folder is "/<tier>/<module>/" under the bin tree, and zip appends each
		// root-relative name straight onto this path.
		OTreeNode packnode = binfactory.getNode(binnode, "/" + tier + "/" + module + "/");
		String packpath = packnode.getAbsolutePath();
		
		// list all files in the module folder
		OTreeNode[] allpacknodes = binfactory.listAllNodes(packnode);
		ArrayList relative_filenames = new ArrayList();
		for(int i = 0; i < allpacknodes.length; i++)
			if(!allpacknodes[i].isDirectory())
				relative_filenames.add(allpacknodes[i].getRootRelativePath());

		// compress the osi package
		zip(osipath, packpath, relative_filenames);
	}
	
	/**
	 * The current .osi is the baseline the .osd is diffed against, so it must still hold the
	 * previous content when this runs.
	 */
	public void buildOSD(String bintree, String tier, String module, String synctree) throws Exception
	{
		// get the sync's current OSI path
		OTreeNodeFactory syncfactory = OTreeNodeFactory.getInstance(synctree);
		OTreeNode syncnode = syncfactory.getRootNode(synctree);
		OTreeNode osinode = syncfactory.getNode(syncnode, "/" + tier + "_" + module + ".osi");
		String osipath = osinode.getAbsolutePath();

		// get the bintree's module folder
		OTreeNodeFactory binfactory = OTreeNodeFactory.getInstance(bintree);
		OTreeNode binnode = binfactory.getRootNode(bintree);
		OTreeNode packnode = binfactory.getNode(binnode, "/" + tier + "/" + module + "/");
		String packpath = packnode.getAbsolutePath();

		// get the sync's next OSD path
		OTreeNode osdnode = syncfactory.getNode(syncnode, "/" + tier + "_" + module + ".osd");
		String osdpath = osdnode.getAbsolutePath();

		// All intermediate files (.idx, .zip, .dif, .dzp) are written next to osdpath.
		createOSD(osdpath, osipath, packpath);
	}
	
	//
	// Deploy Functions
	//
	public void unpackOSI(String bintree, String tier, String module, String synctree) throws Exception
	{
		// get the sync's OSI path
		OTreeNodeFactory syncfactory = OTreeNodeFactory.getInstance(synctree);
		OTreeNode syncnode = syncfactory.getRootNode(synctree);
		OTreeNode osinode = syncfactory.getNode(syncnode, "/" + tier + "_" + module + ".osi");
		String osipath = osinode.getAbsolutePath();

		// get the bintree's module folder
		OTreeNodeFactory binfactory = OTreeNodeFactory.getInstance(bintree);
		OTreeNode binnode = binfactory.getRootNode(bintree);
		OTreeNode packnode = binfactory.getNode(binnode, "/" + tier + "/" + module + "/");
		String packpath = packnode.getAbsolutePath();

		// decompress the osi package
		unzip(osipath, packpath);
	}

	/**
	 * Needs the same .osi that buildOSD diffed against; applying against any other baseline
	 * restores wrong bytes.
	 */
	public void unpackOSD(String bintree, String tier, String module, String synctree) throws Exception
	{
		// get the sync's OSI path
		OTreeNodeFactory syncfactory = OTreeNodeFactory.getInstance(synctree);
		OTreeNode syncnode = syncfactory.getRootNode(synctree);
		OTreeNode osinode = syncfactory.getNode(syncnode, "/" + tier + "_" + module + ".osi");
		String osipath = osinode.getAbsolutePath();

		// get the bintree's module folder
		OTreeNodeFactory binfactory = OTreeNodeFactory.getInstance(bintree);
		OTreeNode binnode = binfactory.getRootNode(bintree);
		OTreeNode packnode = binfactory.getNode(binnode, "/" + tier + "/" + module + "/");
		String packpath = packnode.getAbsolutePath();

		// get the sync's current OSD path
		OTreeNode osdnode = syncfactory.getNode(syncnode, "/" + tier + "_" + module + ".osd");
		String osdpath = osdnode.getAbsolutePath();

		ArrayList delete_list = applyOSD(osdpath, osipath, packpath);
		// remove the entries deleted from the module
		for(int i = 0; i < delete_list.size(); i++)
		{
			String name = (String) delete_list.get(i);
			File file = new File(toSystemPath(packpath + name));
			file.delete();
		}
	}

	//
	// Zip/Unzip Raw Folder Content
	//

	// list all files in the folder, relative to the folder
	public static void listFiles(ArrayList relative_filenames, String prefix, File folder) 
	{
		// listFiles returns null when folder is not a directory, so folder must exist.
		File[] files = folder.listFiles();
		for(int i = 0; i < files.length; i++)
		{
			if(files[i].isDirectory())
				listFiles(relative_filenames, prefix + files[i].getName() + "/", files[i]);
			else
				relative_filenames.add(prefix + files[i].getName());
		}
	}

	public static String toSystemPath(String canonical_path) 
	{
		// Falls back to '/' when file.separator is missing or empty; on Windows "a/b" becomes
		// "a\b".
		char c = '/';
		String slash = System.getProperty("file.separator");
		if (slash != null && slash.length() > 0) c = slash.charAt(0);
			
		return canonical_path.replace('/', c);
	}

	// ensure an entry's file lies within the folder it is unpacked to
	private static void checkWithinFolder(String folder_path, File file, String name) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links before comparing, so a name like "../x"
		// cannot pass.
		String base = new File(toSystemPath(folder_path + "/")).getCanonicalPath();
		String target = file.getCanonicalPath();
		if(target.equals(base))
			return;
		// The trailing separator stops a sibling such as "/data/app2" from matching the base
		// "/data/app".
		if(!base.endsWith(File.separator))
			base = base + File.separator;
		if(!target.startsWith(base))
			throw new IOException("Entry " + name + " is outside of " + folder_path);
	}

	public static void zip(String zip_path, String folder_path, ArrayList relative_filenames) throws Exception
	{
		File f = new File(zip_path);
		f.getParentFile().mkdirs();
		
		// ZipOutputStream throws on close when no entry was written, so an empty list gives a
		// zero-byte file instead.
		if(relative_filenames.size() == 0)
		{
			// nothing to pack; write an empty file
			FileWriter zipfile = new FileWriter(zip_path);
			zipfile.close();
			
			return;
		}
		
		byte[] buf = new byte[4096];
		FileOutputStream zip_file = new FileOutputStream(zip_path);
		ZipOutputStream zip_output = new ZipOutputStream(new BufferedOutputStream(zip_file));
		zip_output.setMethod(ZipOutputStream.DEFLATED);
			
		int n = relative_filenames.size();
		for(int i = 0; i < n; i++)
		{
			String relative_filename = (String) relative_filenames.get(i);
			// Plain concatenation: folder_path and the relative name must join with exactly one
			// separator.
			String file_path = folder_path + relative_filename;
			file_path = toSystemPath(file_path);

			File file = new File(file_path);
			String zip_entry_name = relative_filename;
			ZipEntry zip_entry = new ZipEntry(zip_entry_name);
			// The entry comment repeats the relative name.
			zip_entry.setComment(relative_filename);
			zip_entry.setMethod(ZipEntry.DEFLATED);
			// The size is fixed before writing; if the file changes length while being read,
			// closeEntry throws a ZipException.
			zip_entry.setSize(file.length());
			zip_entry.setTime(file.lastModified());

			int read;
			zip_output.putNextEntry(zip_entry);
			
			FileInputStream fi = new FileInputStream(file_path);
			while ((read = fi.read(buf, 0, buf.length)) != -1)
				zip_output.write(buf, 0, read);
			fi.close();
			
			zip_output.closeEntry();
		}
			
		zip_output.close();
		zip_file.close();
	}

	public static void unzip(String zip_path, String folder_path) throws Exception
	{
		byte[] buf = new byte[4096];
		FileInputStream zip_file = new FileInputStream(zip_path);
		ZipInputStream zip_input = new ZipInputStream(new BufferedInputStream(zip_file));
		ZipEntry zip_entry;
			  
		while ((zip_entry = zip_input.getNextEntry()) != null)
		{
			String name = zip_entry.getName();
			String path = folder_path + "/" + name;
			path = toSystemPath(path);

			File file = new File(path);
			// Checked before mkdirs so an entry pointing outside folder_path creates nothing.
			checkWithinFolder(folder_path, file, name);
			File dir = file.getParentFile();
			dir.mkdirs();
			if(zip_entry.isDirectory())
				continue;
			
			InputStream update_stream = zip_input;
			FileOutputStream fo = new FileOutputStream(path);
			BufferedOutputStream output = new BufferedOutputStream(fo);
			int read;
			while ((read = update_stream.read(buf, 0, buf.length)) != -1)
				output.write(buf, 0, read);
			output.close();
			fo.close();
				
			// write the unzip timestamp as the zip timestamp
			file.setLastModified(zip_entry.getTime());
		}
	}


	//
	// Time Differential Utilities
	//
	public static String toCanonicalPath(String system_path) 
	{
		char c = '/';
		String slash = System.getProperty("file.separator");
		if (slash != null && slash.length() > 0) c = slash.charAt(0);
			
		return system_path.replace(c, '/');
	}

	//
	// create / apply  Open Spot Differential Package file.osd
	// file.osd = [int dzp length][file.dzp][int dif length][file.dif]
	// 
	// - osd_path = e.g., "tier1_acc.osd" 
	//    - see indexArchive and diffIndexWithFolder for physical files generated
	// - prev_osi_path = previous osi package, e.g., zip/tier1_acc.osi
	// - current_root = folder holding the current content
	//
	public static void createOSD(String osd_path, String prev_osi_path, String current_root) throws Exception
	{
		// Strips the 4-character ".osd", e.g. "tier1_acc.osd" gives base "tier1_acc". This step
		// must run first because it writes the .zip and .dif read below.
		diffArchiveWithFolder(osd_path.substring(0, osd_path.length() - 4), prev_osi_path, current_root);
		FileOutputStream fos = new FileOutputStream(osd_path);

		// convert diff zip to differential zip
		String zippath = osd_path.substring(0, osd_path.length() - 4) + ".zip";
		String difpath = osd_path.substring(0, osd_path.length() - 4) + ".dif";
		String dzppath = osd_path.substring(0, osd_path.length() - 4) + ".dzp";
		computeDifferentialZip(zippath, prev_osi_path, dzppath);

		// write it to fos
		File zipfile = new File(dzppath);
		long zip_filelen = zipfile.length();
		// The int casts limit each part to 2 GB.
		byte[] zip_filebuf = new byte[(int) zip_filelen];
		FileInputStream zip_fis = new FileInputStream(zipfile);
		int read = 0;
		while(read < zip_filelen)
			read += zip_fis.read(zip_filebuf, read, (((int) zip_filelen) - read));
		zip_fis.close();
				
		byte[] ibuf = new byte[4];
		// The length prefix must use the same OTypeCoder encoding that applyOSD decodes with
		// toInt.
		OTypeCoder.toBytes((int) zip_filelen, ibuf, 0);
		fos.write(ibuf);
		fos.write(zip_filebuf);
		
		File diffile = new File(difpath);
		long dif_filelen = diffile.length();
		byte[] dif_filebuf = new byte[(int) dif_filelen];
		FileInputStream dif_fis = new FileInputStream(diffile);
		read = 0;
		while(read < dif_filelen)
			read += dif_fis.read(dif_filebuf, read, (((int) dif_filelen) - read));
		dif_fis.close();

		OTypeCoder.toBytes((int) dif_filelen, ibuf, 0);
		fos.write(ibuf);
		fos.write(dif_filebuf);
		
		fos.flush();
		fos.close();
	}
	
	// file.osd = [int dzp length][file.dzp][int dif length][file.dif]
	// 
	// - osd_path = /tier1_acc.osd
	// - prev_osi_path = /zip/tier1_acc.osi
	// - newroot = folder to write the updated content to
	// returns the list of deleted entries
	public static ArrayList applyOSD(String osd_path, String prev_osi_path, String newroot) throws Exception
	{
		// parse the osd into 2 files
		String osd_name = osd_path.substring(osd_path.lastIndexOf('/'), osd_path.length() - 4);
		// osd_name keeps the leading '/', e.g. "/sync/tier1_acc.osd" gives "/tier1_acc", so the
		// parts land at newroot + "/tier1_acc.dzp". A path without '/' makes substring throw.
		String zippath = newroot + osd_name + ".zip";
		String difpath = newroot + osd_name + ".dif";
		String dzppath = newroot + osd_name + ".dzp";
		
		System.out.println("dzppath=" + dzppath);
			
		// dzp length, dzp content, dif length, dif content
		File osdfile = new File(osd_path);
		FileInputStream osd_fis = new FileInputStream(osdfile);
		long osd_filelen = osdfile.length();
		byte[] osd_filebuf = new byte[(int) osd_filelen];
		int read = 0;
		while(read < osd_filelen)
			read += osd_fis.read(osd_filebuf, read, (((int) osd_filelen) - read));
	
		File dzipfile = new File(dzppath);
		FileOutputStream dzipos = new FileOutputStream(dzipfile);
			
		// Layout offsets: the dzp starts at 4, its length ends at 4 + dziplen, and the dif starts
		// at 8 + dziplen; with dziplen 100 the dif length is at 104 and the dif bytes start at
		// 108.
		int dziplen = OTypeCoder.toInt(osd_filebuf, 0);
		dzipos.write(osd_filebuf, 4, dziplen);
		dzipos.flush();
		dzipos.close();
		
		File diffile = new File(difpath);
		FileOutputStream difos = new FileOutputStream(diffile);
		
		int diflen = OTypeCoder.toInt(osd_filebuf, 4 + dziplen);
		difos.write(osd_filebuf, 2 * 4 + dziplen, diflen);
		difos.flush();
		difos.close();
		
		// Runs before the dif is read; the dif file is deleted only after both steps succeed.
		applyDifferentialZip(dzppath, prev_osi_path, newroot);

		// read the deleted entries from the dif file
		ArrayList delete_list = new ArrayList();

		FileInputStream fi = new FileInputStream(difpath);
		DataInputStream data_input = new DataInputStream(new BufferedInputStream(fi));
			
		// Only the deleted section is read; the modified section after it is ignored. The records
		// are returned, not removed from newroot.
		int n = data_input.readInt();
		for(int i = 0; i < n; i++)
		{
			String relative_filename = data_input.readUTF();
			// skip the last modified time
			data_input.readLong();
			delete_list.add(relative_filename);
		}
		data_input.close();

		dzipfile.delete();
		diffile.delete();
		System.out.println("Delete dzppath=" + dzppath);
			
		return delete_list;
	}
	
	// computeDifferentialZip to compress zip to dzp using shared diff mechanism
	public static void computeDifferentialZip(String zippath, String prev_osi_path, String dzppath) throws Exception
	{
		FileOutputStream dzip_file = new FileOutputStream(dzppath);
		ZipOutputStream dzip_output = new ZipOutputStream(new BufferedOutputStream(dzip_file));
		dzip_output.setMethod(ZipOutputStream.DEFLATED);

		FileInputStream zip_file = new FileInputStream(zippath);
		ZipInputStream zip_input = new ZipInputStream(new BufferedInputStream(zip_file));

		ZipFile prev_osi = new ZipFile(prev_osi_path);
		ZipEntry zip_entry;
		
		// Each entry is diffed against the .osi entry of exactly the same name;
		// applyDifferentialZip must look up the same name to reverse it.
		while ((zip_entry = zip_input.getNextEntry()) != null)
		{
			// get entry contents
			String name = zip_entry.getName();

			int read;
			byte[] buf = new byte[4096];
			// Whole entries are held in memory on both sides.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((read = zip_input.read(buf, 0, buf.length)) != -1)
				bos.write(buf, 0, read);
			byte[] zip_content = bos.toByteArray();
			bos.close();
			
			// get prev osi contents
			byte[] prev_osi_content;
			ZipEntry prev_osi_entry = prev_osi.getEntry(name);
			if(prev_osi_entry != null)
			{
				byte[] osibuf = new byte[4096];
				ByteArrayOutputStream osi_bos = new ByteArrayOutputStream();
				InputStream prev_osi_stream = prev_osi.getInputStream(prev_osi_entry);
				while ((read = prev_osi_stream.read(osibuf, 0, osibuf.length)) != -1)
					osi_bos.write(osibuf, 0, read);
				prev_osi_content = osi_bos.toByteArray();
				osi_bos.close();
			}
			else 
			{
				// new entry; diff against empty content
				prev_osi_content = new byte[0];
			}

			byte[] dzip_content = OBinaryDiff.createDiff(prev_osi_content, zip_content);

			// No time is set, so ZipOutputStream stamps the entry with the time it is written;
			// restored files get that time.
			ZipEntry dzip_entry = new ZipEntry(name);
			dzip_entry.setMethod(ZipEntry.DEFLATED);
			dzip_entry.setSize(dzip_content.length);
			dzip_output.putNextEntry(dzip_entry);
			dzip_output.write(dzip_content);
			dzip_output.closeEntry();
		}
			
		dzip_output.close();
		dzip_file.close();
	}

	// applyDifferentialZip to uncompress diff.dzp to newroot using shared diff mechanism
	public static void applyDifferentialZip(String dzppath, String prev_osi_path, String newroot) throws Exception
	{
		FileInputStream dzip_file = new FileInputStream(dzppath);
		ZipInputStream dzip_input = new ZipInputStream(new BufferedInputStream(dzip_file));

		ZipFile prev_osi = new ZipFile(prev_osi_path);
		ZipEntry dzip_entry;
		
		while ((dzip_entry = dzip_input.getNextEntry()) != null)
		{
			// get entry contents
			String name = dzip_entry.getName();
			int read;
			byte[] buf = new byte[4096];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((read = dzip_input.read(buf, 0, buf.length)) != -1)
				bos.write(buf, 0, read);
			byte[] dzip_content = bos.toByteArray();
			bos.close();
			
			// get prev osi contents
			byte[] prev_osi_content;
			ZipEntry prev_osi_entry = prev_osi.getEntry(name);
			if(prev_osi_entry != null)
			{
				byte[] osibuf = new byte[4096];
				InputStream prev_osi_stream = prev_osi.getInputStream(prev_osi_entry);
				ByteArrayOutputStream osibos = new ByteArrayOutputStream();
				while ((read = prev_osi_stream.read(osibuf, 0, osibuf.length)) != -1)
					osibos.write(osibuf, 0, read);
				prev_osi_content = osibos.toByteArray();
				osibos.close();
			}
			else 
			{
				// new entry; diff against empty content
				prev_osi_content = new byte[0];
			} 

			// Must use the same base as createDiff: the matching .osi entry, or empty bytes for a
			// new entry.
			byte[] zip_content = OBinaryDiff.applyDiff(prev_osi_content, dzip_content);

			// write the restored entry under newroot
			String path = newroot + "/" + name;
			path = toSystemPath(path);

			File file = new File(path);
			// Checked before mkdirs and writing so a name with ".." cannot write outside newroot.
			checkWithinFolder(newroot, file, name);
			File dir = file.getParentFile();
			dir.mkdirs();
			FileOutputStream fo = new FileOutputStream(path);
			BufferedOutputStream output = new BufferedOutputStream(fo);
			output.write(zip_content);
			output.close();
			fo.close();
				
			// write the unzip timestamp as the zip timestamp
			file.setLastModified(dzip_entry.getTime());
		}
	}

	//
	//   diff archive with modified folder
	//
	// the archive is indexed to diff_path.idx as
	//   [Record 1] [Record 2] ... [Record n] [""]
	//   where record = [String entry_name][long last_modified] 
	//
	// then diff_path.zip gets the files of the folder that are new or
	// modified since the index, and diff_path.dif gets
	//   [int n deleted] [Record 1] ... [Record n]
	//   [int n modified] [Record 1] ... [Record n]
	//   Note: a file counts as modified only if its timestamp is more than
	//   1000 ms newer than the indexed timestamp
	public static void diffArchiveWithFolder(String diff_path, String dated_zip_path, String modified_folder_path) throws Exception
	{
		// String dated_zip_path - compare against dated zip at time to derive the index
		String index_path = diff_path + ".idx";
		// The index must be written before diffIndexWithFolder reads it back.
		indexArchive(dated_zip_path, index_path);
		
		diffIndexWithFolder(diff_path, index_path, modified_folder_path);
	}
	
	public static void indexArchive(String zip_path, String archive_index) throws Exception
	{
		FileOutputStream fo = new FileOutputStream(archive_index);
		DataOutputStream data_output = new DataOutputStream(new BufferedOutputStream(fo));
		FileInputStream zip_file = new FileInputStream(zip_path);
		ZipInputStream zip_input = new ZipInputStream(new BufferedInputStream(zip_file));

		ZipEntry zip_entry;
		while ((zip_entry = zip_input.getNextEntry()) != null)
		{
			String name = zip_entry.getName();
			long time = zip_entry.getTime();
			
			// Names are stored with '/' so they match the keys built by listAllModifiedFiles.
			data_output.writeUTF(toCanonicalPath(name));
			data_output.writeLong(time);
		}
			
		// The empty name ends the index; an entry actually named "" would cut the index short when
		// read.
		data_output.writeUTF("");
		data_output.close();
		fo.close();
	}
	
	public static void diffIndexWithFolder(String diff_path, String index_path, String modified_folder_path) throws Exception
	{
		// create zip from modified files list

		Hashtable index = readIndex(index_path);
		// New and modified files go into the .zip; deleted files go only into the .dif.
		ArrayList modified_files = listAllModifiedFiles(modified_folder_path, index);
		
		zip(diff_path + ".zip", modified_folder_path, modified_files);
		
		// write deleted and modified entries to the dif file
		ArrayList deleted_files = listAllDeletedFiles(modified_folder_path, index);
			
		FileOutputStream fo = new FileOutputStream(toSystemPath(diff_path + ".dif"));
		DataOutputStream data_output = new DataOutputStream(new BufferedOutputStream(fo));
			
		int n = deleted_files.size();
		data_output.writeInt(n);
		for(int i = 0; i < n; i++)
		{
			String name = (String) deleted_files.get(i);
			OIndexEntry entry = (OIndexEntry) index.get(name);
			data_output.writeUTF(name);
			data_output.writeLong(entry.m_LastModified);
		}
			
		n = modified_files.size();
		data_output.writeInt(n);
		for(int i = 0; i < n; i++)
		{
			String name = (String) modified_files.get(i);
			OIndexEntry entry = (OIndexEntry) index.get(name);
			// A new file records its time on disk; a modified file records its older indexed time.
			if(entry == null)
			{
				File f = new File(modified_folder_path + name);
				data_output.writeUTF(name);
				data_output.writeLong(f.lastModified());
			}
			else
			{
				data_output.writeUTF(name);
				data_output.writeLong(entry.m_LastModified);
			}
		}
		data_output.flush();
		fo.close();
	}

	public static Hashtable readIndex(String index_path) throws Exception
	{
		Hashtable index = new Hashtable();
		FileInputStream fi = new FileInputStream(index_path);
		DataInputStream data_input = new DataInputStream(new BufferedInputStream(fi));
			
		// A missing "" terminator ends in an EOFException; a duplicate name keeps the last record.
		while (true)
		{
			String name = data_input.readUTF();
			if(name.equals(""))
				break;
			long time = data_input.readLong();
			OIndexEntry entry = new OIndexEntry(name, time);
			index.put(name, entry);
		}
		data_input.close();
		fi.close();
		
		return index;
	}
	
	public static ArrayList listAllModifiedFiles(String folder_path, Hashtable dated_index) throws FileNotFoundException
	{
		ArrayList list = new ArrayList();
		// root_len is cut from getAbsolutePath, so folder_path must be absolute and without a
		// trailing separator. Then "/bin/t/m" with file "/bin/t/m/lib/a.jar" gives "/lib/a.jar".
		listAllModifiedFiles(folder_path, list, folder_path.length(), dated_index);
		return list;
	}
	
	private static void listAllModifiedFiles(String folder_path, ArrayList list, int root_len, Hashtable last_index) throws FileNotFoundException
	{
		File file = new File(folder_path);
		// A missing folder throws instead of reporting every indexed file as deleted.
		if(!file.exists())
			throw new FileNotFoundException(folder_path + " does not exists.");
			
		File[] files = file.listFiles();
		for(int i = 0; i < files.length; i++)
		{
			if(files[i].isDirectory())
			{
				String path = files[i].getAbsolutePath();
				listAllModifiedFiles(path, list, root_len, last_index);
			}
			else
			{
				long last_modified = files[i].lastModified();
				String relative_path = files[i].getAbsolutePath().substring(root_len);
				relative_path = toCanonicalPath(relative_path);
				OIndexEntry entry = (OIndexEntry) last_index.get(relative_path);
				// Files at most 1000 ms newer than their index time, or older than it, are not
				// listed.
				if(entry == null) // filenames not in the index are new files
					list.add(relative_path);
				else if(entry != null && last_modified - entry.m_LastModified > 1000L)
					list.add(relative_path);
			}
		}
	}
	
	//
	// list the index entries whose files no longer exist in the folder
	//
	public static ArrayList listAllDeletedFiles(String folder_path, Hashtable dated_index)
	{
		ArrayList list = new ArrayList();
		// The result follows Hashtable key order, not archive order.
		Enumeration keys = dated_index.keys();
			
		while(keys.hasMoreElements())
		{
			String relative_path = (String) keys.nextElement();
			String path = folder_path + relative_path;
			path = toSystemPath(path);
				
			File file = new File(path);
			if(file.exists())
				continue;
			
			list.add(relative_path);
		}
			
		return list;
	}
}
