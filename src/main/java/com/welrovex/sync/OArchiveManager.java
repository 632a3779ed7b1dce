/*
 * Keeps a folder tree and zip archives in step. It zips files chosen by modification time and by
 * include/exclude path-prefix scopes, writes and reads index files of path and timestamp pairs,
 * and compares indexes into modified and deleted lists. Diff archives hold either whole entries or
 * binary diffs, and applying one to an old archive rebuilds the new one. Comparing a folder with
 * an index yields "diff_path.zip" plus "diff_path.dif", which hasUpdateConflict and
 * updateFolderWithDiff later read against another folder. Set the rules, merger managers and
 * scopes on the instance before those calls.
 */
package com.welrovex.sync;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class OArchiveManager {

	/**
	 * Delete rule values read by updateFolderWithDiff; any value other than DELETE_CANCEL deletes
	 * a listed file even when the local copy is newer than its recorded time.
	 */
	public final static int DELETE_CANCEL = 0;
	public final static int DELETE_ANYWAY = 1;

	/**
	 * Update rule values read by updateFolderWithDiff for files changed locally: UPDATE_CANCEL
	 * keeps the local file, UPDATE_MERGER merges it with the incoming entry, and UPDATE_ANYWAY or
	 * any other value lets the incoming entry overwrite it.
	 */
	public final static int UPDATE_CANCEL = 0;
	public final static int UPDATE_ANYWAY = 1;
	public final static int UPDATE_MERGER = 2;

	/**
	 * Both rules start at 0, so an instance that never calls the setters behaves as DELETE_CANCEL
	 * and UPDATE_CANCEL.
	 */
	int m_DeleteRule;
	int m_UpdateRule;
	/**
	 * Maps a file extension (the text after the last dot, without the dot) to an ArrayList of
	 * alternating items: a path prefix String followed by its OMergerManager.
	 */
	Hashtable m_MergerManagers = new Hashtable();

	/**
	 * Lists of path prefixes matched with startsWith against relative paths; null means no
	 * restriction on that side.
	 */
	ArrayList m_IncludeScopes = null;
	ArrayList m_ExcludeScopes = null;

	/**
	 * Turns '/' into the platform separator from the file.separator property, falling back to '/'
	 * when the property is missing or empty; on Windows "a/b.txt" becomes "a\b.txt".
	 */
	public static String toSystemPath(String canonical_path) {
		char c = '/';
		String slash = System.getProperty("file.separator"); //$NON-NLS-1$
		if (slash != null && slash.length() > 0) {
			c = slash.charAt(0);
		}
		return canonical_path.replace('/', c);
	}

	/**
	 * Inverse of toSystemPath: the platform separator becomes '/', so index keys, zip entry names
	 * and scopes compare the same on every platform.
	 */
	public static String toCanonicalPath(String system_path) {
		char c = '/';
		String slash = System.getProperty("file.separator"); //$NON-NLS-1$
		if (slash != null && slash.length() > 0) {
			c = slash.charAt(0);
		}
		return system_path.replace(c, '/');
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison, and the trailing separator
	 * stops "/data/x" from matching a file under "/data/xy"; an entry name such as "../a.txt"
	 * resolves outside the folder and gives false.
	 */
	private static boolean isInsideFolder(String folder_path, File file) throws IOException {
		String base = new File(toSystemPath(folder_path + "/")).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public void setDeleteRule(int del_rule) {
		m_DeleteRule = del_rule;
	}

	public void setUpdateRule(int update_rule) {
		m_UpdateRule = update_rule;
	}

	/**
	 * Appends the pair rather than replacing it, so registering the same prefix twice keeps both
	 * and findMergerManager picks the one added first.
	 */
	public void addMergerManager(String path_prefix, String file_type, OMergerManager manager) {
		ArrayList list = (ArrayList) m_MergerManagers.get(file_type);
		if (list == null) {
			list = new ArrayList();
			m_MergerManagers.put(file_type, list);
		}
		list.add(path_prefix);
		list.add(manager);
	}

	/**
	 * Picks, among managers registered for the path's extension, the one whose prefix is the
	 * longest the path starts with; for "xml" pairs "" and "docs/", the path "docs/a.xml" gets the
	 * "docs/" manager and "b.xml" the "" one. It returns null when the path has no dot, the
	 * extension is unregistered, or no prefix matches.
	 */
	public OMergerManager findMergerManager(String path) {
		int i = path.lastIndexOf('.');
		if (i == -1) {
			return null;
		}
		String file_type = path.substring(i + 1);
		ArrayList list = (ArrayList) m_MergerManagers.get(file_type);
		if (list == null) {
			return null;
		}
		String match_prefix = null;
		OMergerManager match_manager = null;
		int n = list.size();
		// Steps by two because each prefix sits directly before its manager in the list.
		for (i = 0; i < n; i = i + 2) {
			String prefix = (String) list.get(i);
			OMergerManager manager = (OMergerManager) list.get(i + 1);
			if (path.startsWith(prefix)) {
				if (match_prefix == null) {
					match_prefix = prefix;
					match_manager = manager;
				} else if (match_prefix.length() < prefix.length()) {
					match_prefix = prefix;
					match_manager = manager;
				}
			}
		}
		return match_manager;
	}

	/**
	 * The lists are kept by reference and read by every later listing, indexing and zipping call
	 * on this instance.
	 */
	public void setScopes(ArrayList include_scopes, ArrayList exclude_scopes) {
		m_IncludeScopes = include_scopes;
		m_ExcludeScopes = exclude_scopes;
	}

	//
	// tells whether 'relative_path' lies in one of the include scopes and not in an exclude scope
	//
	public static boolean isInScopes(ArrayList inscopes, ArrayList exscopes, String relative_path) {
		// With no include scopes, a path passes unless it starts with some exclude scope, and with
		// both null everything passes. An empty but non-null include list accepts nothing, since
		// the loop below never returns true.
		if (inscopes == null) {
			if (exscopes == null) {
				return true;
			} else {
				int m = exscopes.size();
				//
				// check whether this relative_path is in some exscope
				//
				for (int j = 0; j < m; j++) {
					if (relative_path.startsWith((String) exscopes.get(j))) {
						return false;
					}
				}
				return true;
			}
		}

		// A path passes through the first include scope it starts with under which no exclude
		// scope applies. An exclude scope that strictly prefixes the include scope is ignored:
		// with include "src/gen/keep/" and exclude "src/gen/", "src/gen/keep/a" passes, while with
		// include "src/" the path "src/gen/a" is excluded. A path excluded under one include scope
		// is still tried against the later ones.
		int n = inscopes.size();
		for (int i = 0; i < n; i++) {
			String inscope = (String) inscopes.get(i);
			if (relative_path.startsWith(inscope)) {
				boolean excluded = false;
				if (exscopes == null) {
					return true;
				} else {
					//
					// check whether this relative_path is in some exscope
					//
					int m = exscopes.size();
					for (int j = 0; j < m; j++) {
						String exscope = (String) exscopes.get(j);
						if (inscope.startsWith(exscope) && inscope.length() > exscope.length()) {
							//
							// OK!! inscope is more specific than exscope
							//
						} else if (relative_path.startsWith(exscope)) {
							excluded = true;
						}
					}
				}
				if (!excluded) {
					return true;
				}
			}
		}

		return false;
	}

	//
	// archive all the files in the 'folder_path' to a zip file, 'zip_path'
	//
	public void createArchiveFromFolder(String zip_path, String folder_path) throws Exception {
		createArchiveFromFolder(zip_path, folder_path, null);
	}

	//
	// archive all the files in the 'folder_path' to a zip file, 'zip_path'
	//
	public void createArchiveFromFolder(String zip_path, String folder_path, String zip_relative_path_prefix) throws Exception {
		// A modified_since of 0 lists every file whose timestamp is at least 1000 ms past the
		// epoch.
		createIncrementalArchiveFromFolder(zip_path, folder_path, zip_relative_path_prefix, 0);
	}

	//
	// archive the files which modified since 'modified_since' in the 'folder_path' to a zip file, 'zip_path'
	// will add all files if 'modified_since' = 0
	public void createIncrementalArchiveFromFolder(String zip_path, String folder_path, long modified_since)throws Exception {
		createIncrementalArchiveFromFolder(zip_path,folder_path, null, modified_since);
	}
	//
	// archive the files which modified since 'modified_since' in the 'folder_path' to a zip file, 'zip_path'
	// will add all files if 'modified_since' = 0
	public void createIncrementalArchiveFromFolder(String zip_path, String folder_path, String zip_relative_path_prefix, long modified_since)
			throws Exception {
		// Listing and zipping both use this instance's scopes; with a prefix, each entry is named
		// prefix plus relative path, while the entry comment keeps the unprefixed path.
		ArrayList relative_filenames = listAllModifiedFiles(folder_path, modified_since, m_IncludeScopes, m_ExcludeScopes);
		zipFiles(zip_path, folder_path, relative_filenames, m_IncludeScopes, m_ExcludeScopes, zip_relative_path_prefix);
	}

	//
	// restore the files in the zip file, 'zip_path', to the 'folder_path' folder
	//
	public void restoreFolderFromArchive(String zip_path, String folder_path, Hashtable index, Hashtable restored_list) throws Exception {
		// Restores only entries whose names are keys of index and not yet keys of restored_list,
		// and records each one in restored_list. Calling this over several archives with one
		// shared restored_list therefore writes each name once, taken from the first archive that
		// holds it.
		int read = 0;
		byte[] buf = new byte[4096];

		FileInputStream zip_file = new FileInputStream(zip_path);
		ZipInputStream zip_input = new ZipInputStream(new BufferedInputStream(zip_file));

		ZipEntry zip_entry = null;
		while ((zip_entry = zip_input.getNextEntry()) != null) {
			String name = zip_entry.getName();
			OIndexEntry entry = (OIndexEntry) index.get(name);
			if (entry != null && restored_list.get(name) == null) {
				String path = folder_path + "/" + name;
				path = toSystemPath(path);

				File file = new File(path);
				// Entries that resolve outside folder_path are skipped without error.
				if (!isInsideFolder(folder_path, file)) {
					continue;
				}
				File dir = file.getParentFile();
				dir.mkdirs();

				// Reading zip_input returns -1 at the end of the current entry, so the copy loop
				// writes just this entry's bytes.
				InputStream update_stream = zip_input;

				
				FileOutputStream fo = new FileOutputStream(path);
				BufferedOutputStream output = new BufferedOutputStream(fo);
				while ((read = update_stream.read(buf, 0, buf.length)) != -1) {
					output.write(buf, 0, read);
				}
				output.close();
				fo.close();
				// The file takes the entry's stored time, so later comparisons with indexed times
				// line up.
				file.setLastModified(zip_entry.getTime());

				restored_list.put(name, name);
			}
		}
	}

	//
	// extract all the files in the zip file, 'zip_path', to the 'folder_path' folder
	//
	public void extractArchiveToFolder(String zip_path, String folder_path) throws Exception {
		extractArchiveToFolder(zip_path, folder_path, new Hashtable(), new Hashtable());
	}

	//
	// extract all the files in the zip file, 'zip_path', to the 'folder_path' folder
	//
	public void extractArchiveToFolder(String zip_path, String folder_path, Hashtable merger_list, Hashtable ignore_list) throws Exception {
		// Names that are keys of ignore_list are skipped, names in merger_list are merged with the
		// existing local file, and every other entry creates or overwrites its file. Unlike
		// restoreFolderFromArchive, no index filter applies.
		int read = 0;
		byte[] buf = new byte[4096];

		FileInputStream zip_file = new FileInputStream(zip_path);
		ZipInputStream zip_input = new ZipInputStream(new BufferedInputStream(zip_file));

		ZipEntry zip_entry = null;
		while ((zip_entry = zip_input.getNextEntry()) != null) {
			String name = zip_entry.getName();
			OIndexEntry entry = (OIndexEntry) ignore_list.get(name);
			if (entry != null) {
				continue;
			}
			String path = folder_path + "/" + name;
			path = toSystemPath(path);

			File file = new File(path);
			if (!isInsideFolder(folder_path, file)) {
				continue;
			}
			File dir = file.getParentFile();
			// Parent folders are created before the directory check, so a directory entry still
			// gets its parent created even though it writes nothing itself.
			dir.mkdirs();

			if (zip_entry.isDirectory()) {
				continue;
			}

			InputStream update_stream;

			entry = (OIndexEntry) merger_list.get(name);
			if (entry != null) {
				// merge returns the full result in memory before the FileOutputStream below opens
				// and truncates the same path, so the local content is read first.
				// findMergerManager gets the full system path, so registered prefixes are matched
				// against that form.
				FileInputStream src = new FileInputStream(path);
				OMergerManager merger_manager = findMergerManager(path);
				byte[] merge = merger_manager.merge(src, zip_input);
				update_stream = new ByteArrayInputStream(merge);
			} else {
				update_stream = zip_input;
			}

			
			FileOutputStream fo = new FileOutputStream(path);
			BufferedOutputStream output = new BufferedOutputStream(fo);
			while ((read = update_stream.read(buf, 0, buf.length)) != -1) {
				output.write(buf, 0, read);
			}
			output.close();
			fo.close();
			file.setLastModified(zip_entry.getTime());
		}
	}

	public OutputStream newTempOutputStream() throws Exception {
		return new ByteArrayOutputStream();
	}

	/**
	 * Writes one UTF name and one long time per entry, directory entries included, and ends with
	 * an empty UTF string, the layout readIndex expects; the times are the entries' stored times.
	 */
	public void indexArchive(String zip_path, String archive_index) throws Exception {
		FileOutputStream fo = new FileOutputStream(archive_index);
		DataOutputStream data_output = new DataOutputStream(new BufferedOutputStream(fo));

		FileInputStream zip_file = new FileInputStream(zip_path);
		ZipInputStream zip_input = new ZipInputStream(new BufferedInputStream(zip_file));

		ZipEntry zip_entry = null;
		while ((zip_entry = zip_input.getNextEntry()) != null) {
			String name = zip_entry.getName();
			long time = zip_entry.getTime();
			data_output.writeUTF(toCanonicalPath(name));
			data_output.writeLong(time);
		}
		data_output.writeUTF("");
		data_output.close();
		fo.close();
	}

	/**
	 * Indexes every in-scope file under folder_path with its current lastModified, in the same
	 * layout as indexArchive. The path is rebuilt by plain concatenation, which works because
	 * listed relative paths keep a leading separator unless folder_path ends with '/'.
	 */
	public void indexFolder(String folder_path, String folder_index) throws Exception {
		ArrayList relative_filenames = listAllModifiedFiles(folder_path, 0, m_IncludeScopes, m_ExcludeScopes);

		FileOutputStream fo = new FileOutputStream(folder_index);
		DataOutputStream data_output = new DataOutputStream(new BufferedOutputStream(fo));

		int n = relative_filenames.size();
		for (int i = 0; i < n; i++) {
			String relative_filename = (String) relative_filenames.get(i);
			String path = folder_path + relative_filename;
			path = toSystemPath(path);
			File file = new File(path);

			data_output.writeUTF(toCanonicalPath(relative_filename));
			data_output.writeLong(file.lastModified());
		}
		data_output.writeUTF("");
		data_output.close();
		fo.close();
	}

	/**
	 * A name counts as modified when it is missing from oldindex or its new time is strictly
	 * later; there is no 1000 ms slack here, so 5000 against 4999 counts. The stored values are
	 * newindex's entries.
	 */
	public Hashtable computeModifiedList(Hashtable oldindex, Hashtable newindex) {
		Hashtable modifiedlist = new Hashtable();
		Enumeration e = newindex.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			OIndexEntry newentry = (OIndexEntry) newindex.get(name);
			OIndexEntry oldentry = (OIndexEntry) oldindex.get(name);
			if (oldentry == null) {
				modifiedlist.put(name, newentry);
			} else {
				if (newentry.m_LastModified > oldentry.m_LastModified) {
					modifiedlist.put(name, newentry);
				}
			}
		}
		return modifiedlist;
	}

	/**
	 * Names present in oldindex but absent from newindex, mapped to their old entries.
	 */
	public Hashtable computeDeletedList(Hashtable oldindex, Hashtable newindex) {
		Hashtable deletedlist = new Hashtable();
		Enumeration e = oldindex.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			OIndexEntry oldentry = (OIndexEntry) oldindex.get(name);
			OIndexEntry newentry = (OIndexEntry) newindex.get(name);
			if (newentry == null) {
				deletedlist.put(name, oldentry);
			}
		}
		return deletedlist;
	}

	/**
	 * Walks the new archive and writes only names in modifiedlist. A name already in oldindex gets
	 * a binary diff against the old archive, and the diff is stored instead of the full entry when
	 * it is shorter. Such names go into bindifflist, which applyDiffArchive needs as its difflist
	 * to know which entries to rebuild.
	 */
	public void createDiffArchive(Hashtable oldindex, Hashtable modifiedlist, String oldzip_path, String newzip_path, String diffzip_path, Hashtable bindifflist)
			throws Exception {
		int read = 0;
		byte[] buf = new byte[4096];

		FileOutputStream diffzip_fos = new FileOutputStream(diffzip_path);
		ZipOutputStream diffzip_zos = new ZipOutputStream(new BufferedOutputStream(diffzip_fos));
		diffzip_zos.setMethod(ZipOutputStream.DEFLATED);

		FileInputStream newzip_fis = new FileInputStream(newzip_path);
		ZipInputStream newzip_zis = new ZipInputStream(new BufferedInputStream(newzip_fis));

		ZipEntry newzip_entry = null;
		while ((newzip_entry = newzip_zis.getNextEntry()) != null) {
			String name = newzip_entry.getName();
			if (modifiedlist.get(name) == null) {
				continue;
			}

			byte[] entrydiff = null;
			if (oldindex.get(name) != null) {
				entrydiff = makeBinaryDiff(oldzip_path, newzip_path, name);
			}

			// When the size is unknown, getSize returns -1, so any diff fails the test and the
			// whole entry is copied; for a 10000-byte entry a 300-byte diff is kept, but a
			// 10000-byte diff is not.
			if (entrydiff == null || entrydiff.length >= newzip_entry.getSize()) {
				ZipEntry diffzip_entry = new ZipEntry(name);
				diffzip_entry.setComment(newzip_entry.getComment());
				diffzip_entry.setMethod(newzip_entry.getMethod());
				if (newzip_entry.getSize() >= 0) {
					diffzip_entry.setSize(newzip_entry.getSize());
				}
				diffzip_entry.setTime(newzip_entry.getTime());
				diffzip_zos.putNextEntry(diffzip_entry);

				// Copies straight from newzip_zis, still on this entry; makeBinaryDiff opens its
				// own streams, so this position is left untouched.
				while ((read = newzip_zis.read(buf, 0, buf.length)) != -1) {
					diffzip_zos.write(buf, 0, read);
				}
				diffzip_zos.closeEntry();
			} else {
				bindifflist.put(name, name);

				ZipEntry diffzip_entry = new ZipEntry(name);
				diffzip_entry.setComment(newzip_entry.getComment());
				diffzip_entry.setMethod(newzip_entry.getMethod());
				diffzip_entry.setSize(entrydiff.length);
				diffzip_entry.setTime(newzip_entry.getTime());
				diffzip_zos.putNextEntry(diffzip_entry);

				ByteArrayInputStream fi = new ByteArrayInputStream(entrydiff);
				while ((read = fi.read(buf, 0, buf.length)) != -1) {
					diffzip_zos.write(buf, 0, read);
				}
				fi.close();
				diffzip_zos.closeEntry();
			}
		}
		newzip_zis.close();
		newzip_fis.close();

		diffzip_zos.close();
		diffzip_fos.close();
	}

	/**
	 * Loads the named entry in full from each archive, each by a fresh scan, and hands both byte
	 * arrays to OBinaryDiff.createDiff.
	 */
	byte[] makeBinaryDiff(String oldzip_path, String newzip_path, String name) throws Exception {
		byte[] oldentry = getZipEntry(oldzip_path, name);
		byte[] newentry = getZipEntry(newzip_path, name);
		return OBinaryDiff.createDiff(oldentry, newentry);
	}

	/**
	 * Rebuilds the new archive in two passes. Diff entries come first, with names in difflist
	 * turned back into full content from the old entry plus the stored diff. Then every old entry
	 * that was not deleted and not already written is copied as is. Names in deletedlist are
	 * dropped from both sources.
	 */
	public void applyDiffArchive(Hashtable deletedlist, Hashtable difflist, String oldzip_path, String newzip_path, String diffzip_path) throws Exception {
		int read = 0;
		byte[] buf = new byte[4096];

		FileOutputStream newzip_fos = new FileOutputStream(newzip_path);
		ZipOutputStream newzip_zos = new ZipOutputStream(new BufferedOutputStream(newzip_fos));
		newzip_zos.setMethod(ZipOutputStream.DEFLATED);

		FileInputStream diffzip_fis = new FileInputStream(diffzip_path);
		ZipInputStream diffzip_zis = new ZipInputStream(new BufferedInputStream(diffzip_fis));

		ZipEntry diffzip_entry = null;
		// Keeps the names taken from the diff archive so the pass over the old archive does not
		// add a second entry with the same name.
		Hashtable written = new Hashtable();
		// Entries present in the diff archive are written first; the remaining old archive entries
		// that were not deleted are copied after them.
		while ((diffzip_entry = diffzip_zis.getNextEntry()) != null) {
			String name = diffzip_entry.getName();
			if (deletedlist.get(name) != null) {
				continue;
			}
			written.put(name, name);

			if (difflist.get(name) == null) {
				ZipEntry newzip_entry = new ZipEntry(name);
				newzip_entry.setComment(diffzip_entry.getComment());
				newzip_entry.setMethod(diffzip_entry.getMethod());
				if (diffzip_entry.getSize() >= 0) {
					newzip_entry.setSize(diffzip_entry.getSize());
				}
				newzip_entry.setTime(diffzip_entry.getTime());
				newzip_zos.putNextEntry(newzip_entry);

				while ((read = diffzip_zis.read(buf, 0, buf.length)) != -1) {
					newzip_zos.write(buf, 0, read);
				}
				newzip_zos.closeEntry();
			} else {
				// applyBinaryDiff reopens both archives itself, so the bytes of diffzip_zis for
				// this entry are not read here.
				byte[] newentry = applyBinaryDiff(oldzip_path, diffzip_path, name);

				ZipEntry newzip_entry = new ZipEntry(name);
				newzip_entry.setComment(diffzip_entry.getComment());
				newzip_entry.setMethod(diffzip_entry.getMethod());
				newzip_entry.setSize(newentry.length);
				newzip_entry.setTime(diffzip_entry.getTime());
				newzip_zos.putNextEntry(newzip_entry);

				ByteArrayInputStream fi = new ByteArrayInputStream(newentry);
				while ((read = fi.read(buf, 0, buf.length)) != -1) {
					newzip_zos.write(buf, 0, read);
				}
				fi.close();
				newzip_zos.closeEntry();
			}
		}
		diffzip_zis.close();
		diffzip_fis.close();

		FileInputStream oldzip_fis = new FileInputStream(oldzip_path);
		ZipInputStream oldzip_zis = new ZipInputStream(new BufferedInputStream(oldzip_fis));
		ZipEntry oldzip_entry = null;
		while ((oldzip_entry = oldzip_zis.getNextEntry()) != null) {
			String name = oldzip_entry.getName();
			if (deletedlist.get(name) != null || written.get(name) != null) {
				continue;
			}
			ZipEntry newzip_entry = new ZipEntry(name);
			newzip_entry.setComment(oldzip_entry.getComment());
			newzip_entry.setMethod(oldzip_entry.getMethod());
			if (oldzip_entry.getSize() >= 0) {
				newzip_entry.setSize(oldzip_entry.getSize());
			}
			newzip_entry.setTime(oldzip_entry.getTime());
			newzip_zos.putNextEntry(newzip_entry);

			while ((read = oldzip_zis.read(buf, 0, buf.length)) != -1) {
				newzip_zos.write(buf, 0, read);
			}
			newzip_zos.closeEntry();
		}
		oldzip_zis.close();
		oldzip_fis.close();

		newzip_zos.close();
		newzip_fos.close();
	}

	/**
	 * Mirror of makeBinaryDiff: the old entry and the stored diff are loaded in full, and
	 * OBinaryDiff.applyDiff returns the rebuilt bytes.
	 */
	byte[] applyBinaryDiff(String oldzip_path, String diffzip_path, String name) throws Exception {
		byte[] oldentry = getZipEntry(oldzip_path, name);
		byte[] diffentry = getZipEntry(diffzip_path, name);
		return OBinaryDiff.applyDiff(oldentry, diffentry);
	}

	/**
	 * Scans the archive from its start and returns the bytes of the first entry whose name equals
	 * name exactly; an absent name gives an empty array, not null. Each call reads the archive
	 * anew.
	 */
	byte[] getZipEntry(String zip_path, String name) throws Exception {
		int read = 0;
		byte[] buf = new byte[8192];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		FileInputStream zip_file = new FileInputStream(zip_path);
		ZipInputStream zip_input = new ZipInputStream(new BufferedInputStream(zip_file));

		ZipEntry zip_entry = null;
		while ((zip_entry = zip_input.getNextEntry()) != null) {
			if (!zip_entry.getName().equals(name)) {
				continue;
			}
			while ((read = zip_input.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, read);
			}
			bos.flush();
			break;
		}
		zip_input.close();
		zip_file.close();

		return bos.toByteArray();
	}

	/**
	 * Indexes the dated archive into diff_path plus ".idx", then compares the folder with that
	 * index; the results go to diff_path plus ".zip" and ".dif".
	 */
	public void diffArchiveWithFolder(String diff_path, String dated_zip_path, String modified_folder_path) throws Exception {
		String index_path = diff_path + ".idx";
		indexArchive(dated_zip_path, index_path);
		diffIndexWithFolder(diff_path, index_path, modified_folder_path);
	}

	public void diffIndexWithFolder(String diff_path, String index_path, String modified_folder_path) throws Exception {
		Hashtable index = readIndex(index_path);

		// Lists files that are new to the index or more than 1000 ms newer than it. They are
		// zipped under their relative paths, the same names written to the ".dif" and later used
		// as keys of the ignore and merge lists.
		ArrayList modified_files = listAllModifiedFiles(modified_folder_path, index, m_IncludeScopes, m_ExcludeScopes);
		zipFiles(diff_path + ".zip", modified_folder_path, modified_files, m_IncludeScopes, m_ExcludeScopes);

		ArrayList deleted_files = listAllDeletedFiles(modified_folder_path, index, m_IncludeScopes, m_ExcludeScopes);

		// The ".dif" holds a deleted count followed by that many UTF name and long time pairs,
		// then a modified count and its pairs; hasUpdateConflict and updateFolderWithDiff read it
		// in that order.
		FileOutputStream fo = new FileOutputStream(toSystemPath(diff_path + ".dif"));
		DataOutputStream data_output = new DataOutputStream(new BufferedOutputStream(fo));

		int n = deleted_files.size();
		data_output.writeInt(n);
		for (int i = 0; i < n; i++) {
			String name = (String) deleted_files.get(i);
			// The lookup always finds an entry, because deleted names come from the index keys.
			OIndexEntry entry = (OIndexEntry) index.get(name);
			data_output.writeUTF(name);
			data_output.writeLong(entry.m_LastModified);
		}

		n = modified_files.size();
		data_output.writeInt(n);
		for (int i = 0; i < n; i++) {
			String name = (String) modified_files.get(i);
			OIndexEntry entry = (OIndexEntry) index.get(name);
			// A new file carries its current time, so a later check treats another folder's copy
			// as changed only if it is over 1000 ms newer than this time.
			if (entry == null) {
				File f = new File(modified_folder_path + name);
				data_output.writeUTF(name);
				data_output.writeLong(f.lastModified());
			} else {
				data_output.writeUTF(name);
				data_output.writeLong(entry.m_LastModified);
			}
		}

		data_output.flush();
		fo.close();
	}

	/**
	 * Reads the deleted pairs, then the modified pairs, and reports a conflict as soon as a named
	 * file exists in folder_path and is more than 1000 ms newer than its recorded time. With a
	 * recorded 10000, a local 10800 passes and 11500 conflicts; missing files never conflict.
	 */
	public boolean hasUpdateConflict(String diff_path, String folder_path) throws Exception {
		boolean conflict = false;
		String path = diff_path + ".dif";
		path = toSystemPath(path);
		FileInputStream fi = new FileInputStream(path);
		DataInputStream data_input = new DataInputStream(new BufferedInputStream(fi));

		int n = data_input.readInt();
		for (int i = 0; i < n; i++) {
			String relative_filename = data_input.readUTF();
			long last_modified = data_input.readLong();
			String file_path = folder_path + relative_filename;
			file_path = toSystemPath(file_path);
			File file = new File(file_path);
			if (file.exists() && file.lastModified() > last_modified + 1000) {
				conflict = true; // the file has modified by the user
				break;
			}
		}

		// The modified section is read only when the deleted section found nothing; the stream is
		// closed either way.
		if (!conflict) {
			n = data_input.readInt();
			for (int i = 0; i < n; i++) {
				String relative_filename = data_input.readUTF();
				long last_modified = data_input.readLong();
				String file_path = folder_path + relative_filename;
				file_path = toSystemPath(file_path);
				File file = new File(file_path);
				if (file.exists() && file.lastModified() > last_modified + 1000) {
					conflict = true; // the file has modified by the user
					break;
				}
			}
		}

		data_input.close();
		fi.close();

		return conflict;
	}

	/**
	 * Applies the ".dif", then the ".zip". Each deleted name is removed when the local file is no
	 * newer than its recorded time plus 1000 ms, or when the delete rule is not DELETE_CANCEL.
	 * Files that resolve outside folder_path are left alone.
	 */
	public void updateFolderWithDiff(String diff_path, String folder_path) throws Exception {
		String path = diff_path + ".dif";
		path = toSystemPath(path);
		FileInputStream fi = new FileInputStream(path);
		DataInputStream data_input = new DataInputStream(new BufferedInputStream(fi));

		int n = data_input.readInt();
		for (int i = 0; i < n; i++) {
			String relative_filename = data_input.readUTF();
			long last_modified = data_input.readLong();
			String file_path = folder_path + relative_filename;
			file_path = toSystemPath(file_path);
			File file = new File(file_path);
			if (file.exists() && isInsideFolder(folder_path, file)) {
				if (file.lastModified() <= last_modified + 1000 || m_DeleteRule != DELETE_CANCEL) {
					file.delete();
				}
			}
		}

		Hashtable merger_conflict_list = new Hashtable();
		Hashtable ignore_list = new Hashtable();

		// A modified name whose local file is over 1000 ms newer than recorded goes to ignore_list
		// under UPDATE_CANCEL, or to merger_conflict_list under UPDATE_MERGER. Under any other
		// rule it stays off both lists and is overwritten. The keys are relative names, matching
		// the zip entry names written by diffIndexWithFolder.
		n = data_input.readInt();
		for (int i = 0; i < n; i++) {
			String relative_filename = data_input.readUTF();
			long last_modified = data_input.readLong();
			String file_path = folder_path + relative_filename;
			file_path = toSystemPath(file_path);
			File file = new File(file_path);
			if (file.exists() && file.lastModified() > last_modified + 1000) {
				if (m_UpdateRule == UPDATE_CANCEL) {
					ignore_list.put(relative_filename, new OIndexEntry(relative_filename, last_modified));
				} else if (m_UpdateRule == UPDATE_MERGER) {
					merger_conflict_list.put(relative_filename, new OIndexEntry(relative_filename, last_modified));
				}
			}
		}

		data_input.close();
		fi.close();

		// The whole ".dif" is consumed first, so deletions happen before extraction, and
		// extraction sees the final lists.
		extractArchiveToFolder(diff_path + ".zip", folder_path, merger_conflict_list, ignore_list);
	}

	//
	// list all the files in the 'folder_path' and it's sub-folders
	//
	public static ArrayList listAllModifiedFiles(String folder_path, long modified_since, ArrayList inscopes, ArrayList exscopes) {
		// Relative paths keep a leading separator unless folder_path ends with '/'. For "/data/x"
		// a file becomes "/a.txt"; for "/data/x/" the length is 7 plus 1, giving "a.txt".
		// Concatenating folder_path with either form rebuilds "/data/x/a.txt".
		ArrayList list = new ArrayList();
		// names are cut from absolute paths, so a relative folder counts at its absolute length
		int len = new File(folder_path).getAbsolutePath().length() + (folder_path.endsWith("/") ? 1 : 0);
		listAllModifiedFiles(folder_path, list, len, modified_since, inscopes, exscopes);
		return list;
	}

	//
	// list all the files modified since an arbitrarily date.
	// 
	private static void listAllModifiedFiles(String folder_path, ArrayList list, int root_len, long modified_since, ArrayList inscopes, ArrayList exscopes) {
		// listFiles returns null for a missing or unreadable folder, and this variant then lists
		// nothing instead of failing. Subfolders recurse with their absolute path while root_len
		// still cuts from the original root.
		File file = new File(folder_path);
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if ((files[i]).isDirectory()) {
				String path = files[i].getAbsolutePath();
				listAllModifiedFiles(path, list, root_len, modified_since, inscopes, exscopes);
			} else {
				// A file needs a timestamp at least 1000 ms past modified_since: with a
				// modified_since of 5000, a file at 5999 is skipped and one at 6000 is listed.
				if (files[i].lastModified() >= modified_since + 1000) {
					String relative_path = files[i].getAbsolutePath().substring(root_len);
					relative_path = toCanonicalPath(relative_path);
					// The scope test uses the canonical relative path, leading separator included,
					// so scopes must be written in that same form.
					if (isInScopes(inscopes, exscopes, relative_path)) {
						list.add(relative_path);
					}
				}
			}
		}
	}

	//
	// 1) list all the files modified (or created) since 'dated_zip_path' is saved
	// 2) list all the files modified (or created) since 'dated_zip_path' last updated.
	//
	public static ArrayList listAllModifiedFiles(String folder_path, Hashtable dated_index, ArrayList inscopes, ArrayList exscopes) throws FileNotFoundException {
		// Produces the same relative path form as the time-based listing but compares files with
		// an index; unlike that listing, a missing folder raises FileNotFoundException.
		ArrayList list = new ArrayList();
		listAllModifiedFiles(folder_path, list, new File(folder_path).getAbsolutePath().length() + (folder_path.endsWith("/") ? 1 : 0), dated_index, inscopes, exscopes);
		return list;
	}

	//
	// list all the files modified (or created) since 'dated_zip_path' is saved
	//
	private static void listAllModifiedFiles(String folder_path, ArrayList list, int root_len, Hashtable last_index, ArrayList inscopes, ArrayList exscopes)
			throws FileNotFoundException {
		// The existence check runs for the root and for each subfolder reached.
		File file = new File(folder_path);
		if (!file.exists()) {
			throw new FileNotFoundException(folder_path + " does not exists.");
		}
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if ((files[i]).isDirectory()) {
				String path = files[i].getAbsolutePath();
				listAllModifiedFiles(path, list, root_len, last_index, inscopes, exscopes);
			} else {
				long last_modified = files[i].lastModified();
				String relative_path = files[i].getAbsolutePath().substring(root_len);
				relative_path = toCanonicalPath(relative_path);
				if (isInScopes(inscopes, exscopes, relative_path)) {
					// The lookup is by exact string, so index keys must be relative paths in this
					// same form; any other form makes the file count as new.
					OIndexEntry entry = (OIndexEntry) last_index.get(relative_path);
					if (entry == null) {
						list.add(relative_path); // the entry is a new one
					} else {
						// A known file counts as modified when it is more than 1000 ms newer than
						// its indexed time, the one second of slack of the other checks.
						if (entry != null && last_modified - entry.m_LastModified > 1000) {
							list.add(relative_path); // the entry has been modified
						}
					}
				}
			}
		}
	}

	/**
	 * Returns index keys whose file no longer exists under folder_path, filtered by scope. The
	 * scope test uses the canonical form, while the list keeps each key as stored so it can look
	 * up the index again.
	 */
	public static ArrayList listAllDeletedFiles(String folder_path, Hashtable dated_index, ArrayList inscopes, ArrayList exscopes) {
		ArrayList list = new ArrayList();
		Enumeration keys = dated_index.keys();
		while (keys.hasMoreElements()) {
			String relative_path = (String) keys.nextElement();
			String path = folder_path + relative_path;
			path = toSystemPath(path);
			File file = new File(path);
			if (!file.exists()) {
				String canon_relative_path = toCanonicalPath(relative_path);
				if (isInScopes(inscopes, exscopes, canon_relative_path)) {
					list.add(relative_path);
				}
			}
		}
		return list;
	}

	/**
	 * Reads UTF name and long time pairs until an empty name, the terminator written by
	 * indexArchive, indexFolder and writeIndex; a later duplicate name replaces an earlier one. A
	 * file without the terminator ends in an EOFException from readUTF.
	 */
	public static Hashtable readIndex(String index_path) throws Exception {
		Hashtable index = new Hashtable();
		
		FileInputStream fi = new FileInputStream(index_path);
		DataInputStream data_input = new DataInputStream(new BufferedInputStream(fi));
		while (true) {
			String name = data_input.readUTF();
			if (name.equals("")) {
				break;
			}
			long time = data_input.readLong();
			OIndexEntry entry = new OIndexEntry(name, time);
			index.put(name, entry);
		}
		data_input.close();
		fi.close();
		
		return index;
	}

	/**
	 * Entries come out in Hashtable enumeration order, which is unspecified, followed by the
	 * empty-name terminator.
	 */
	public static void writeIndex(Hashtable index, String index_path) throws Exception {
		FileOutputStream fos = new FileOutputStream(index_path);
		DataOutputStream data_output = new DataOutputStream(new BufferedOutputStream(fos));
		Enumeration e = index.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			OIndexEntry entry = (OIndexEntry) index.get(name);
			data_output.writeUTF(name);
			data_output.writeLong(entry.m_LastModified);
		}
		data_output.writeUTF("");
		data_output.close();
		fos.close();
	}

	//
	// compress all the files listed in 'relative_filenames' to the zip file 'zip_path'
	// For files listed above, add the 'folder_path' in front of the file path, to get the full file path
	// For example, if the file is in the list, it will get stored in
	// "c:\folder\test\test.txt"
	//
	public static void zipFiles(String zip_path, String folder_path, ArrayList relative_filenames, ArrayList inscopes, ArrayList exscopes) throws Exception {
		zipFiles(zip_path, folder_path, relative_filenames, inscopes, exscopes, null);
	}
	//
	// compress all the files listed in 'relative_filenames' to the zip file 'zip_path'
	// For files listed above, add the 'folder_path' in front of the file path, to get the full file path
	// For example, if the file is in the list, it will get stored in
	// "c:\folder\test\test.txt"
	//
	public static void zipFiles(String zip_path, String folder_path, ArrayList relative_filenames, ArrayList inscopes, ArrayList exscopes, String zip_relative_path_prefix)
			throws Exception {
		
		// Parent folders are created first so the output can be opened; an empty list leaves a
		// zero-byte file at zip_path instead of a zip stream.
		File f = new File(zip_path);
		f.getAbsoluteFile().getParentFile().mkdirs();

		if (relative_filenames.size() == 0) {
			FileWriter zipfile = new FileWriter(zip_path);
			zipfile.close();
			return;
		}

		int read = 0;
		byte[] buf = new byte[4096];

		FileOutputStream zip_file = new FileOutputStream(zip_path);
		ZipOutputStream zip_output = new ZipOutputStream(new BufferedOutputStream(zip_file));
		zip_output.setMethod(ZipOutputStream.DEFLATED);

		// Each name is checked against the scopes again, so names from any source can still be
		// dropped. The file is found by concatenating folder_path and the name, which relies on
		// the relative form produced by listAllModifiedFiles.
		int n = relative_filenames.size();
		for (int i = 0; i < n; i++) {
			String relative_filename = (String) relative_filenames.get(i);
			if (isInScopes(inscopes, exscopes, relative_filename)) {
				String file_path = folder_path + relative_filename;
				file_path = toSystemPath(file_path);
				File file = new File(file_path);

				String zip_entry_name = zip_relative_path_prefix==null? relative_filename: zip_relative_path_prefix + relative_filename;
				ZipEntry zip_entry = new ZipEntry(zip_entry_name);
				zip_entry.setComment(relative_filename);
				zip_entry.setMethod(ZipOutputStream.DEFLATED);
				// The size is taken from the file before it is read; for a DEFLATED entry
				// ZipOutputStream compares it with the bytes written when the entry is closed and
				// throws a ZipException if they differ.
				zip_entry.setSize(file.length());
				zip_entry.setTime(file.lastModified());
				zip_output.putNextEntry(zip_entry);

				FileInputStream fi = new FileInputStream(file_path);
				while ((read = fi.read(buf, 0, buf.length)) != -1) {
					zip_output.write(buf, 0, read);
				}
				fi.close();
				zip_output.closeEntry();
			}
		}
		zip_output.close();
		zip_file.close();
	}

}
