/*
 * Stores a growing array of byte streams on disk, in blocks of 256 streams under the root
 * directory. Each block has an archive file holding its streams back to back, and a 2048-byte
 * index of 256 big-endian-independent 8-byte end offsets, one per slot, decoded by OTypeCoder. A
 * separate count file records how many streams exist. Every change goes through backup (.bak) or
 * staging (.stg) files, and the constructor's integrity check rolls each block forward or back
 * from whichever of these a crash left behind. A block can also be replaced by a link file holding
 * a URL; it is downloaded and unpacked on first access.
 */
package com.welrovex.system;

import com.welrovex.client.OTypeCoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//Backing store for resource streams.
//This class implements a bindable collection of byte-streams with each byte-stream identified
//by its index position in the collection.  Each byte stream can be manipulated individually
//without affecting any of the other byte streams.  This implementation provides limited resistence to power-loss.
public class OTransactionalStreamArray implements IStreamArray {
	/**
	 * Directory under which the count file and the a/b/c block tree are created.
	 */
	String m_RootPath;

	public OTransactionalStreamArray(String root_path) throws Exception {
		m_RootPath = root_path;
		
		File file = new File(m_RootPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Recovery must run before any read or write so that half-finished changes from a previous
		// run are settled first.
		checkIntegrity();
	}

	/**
	 * The count is a 4-byte int decoded with OTypeCoder; when no count file exists the array is
	 * treated as empty.
	 */
	public synchronized int getStreamCount() throws Exception {
		File countfile = getCountFile();
		if (!countfile.exists()) {
			return 0;
		}
		FileInputStream fis = new FileInputStream(countfile);
		byte[] buf = new byte[4];
		fis.read(buf, 0, 4);
		fis.close();
		
		return OTypeCoder.toInt(buf, 0);
	}
	
	/**
	 * The old count is moved to count.txt.bak before the new file is written, so a crash mid-write
	 * leaves the backup for checkIntegrity to put back.
	 */
	private void setStreamCount(int count) throws Exception {
		File countfile = getCountFile();
		File countfile_backup = getCountFileBackup();
		countfile.renameTo(countfile_backup);
		
		countfile = getCountFile();
		FileOutputStream fos = new FileOutputStream(countfile);
		byte[] buf = new byte[4];
		OTypeCoder.toBytes(count, buf, 0);
		fos.write(buf, 0, 4);
		fos.close();

		// Deleting the backup is the commit point; until then recovery restores the previous
		// count.
		countfile_backup.delete();
	}
	
	/**
	 * Returns the new stream's index, which equals the count before the call, so indexes are
	 * handed out as 0, 1, 2 and so on.
	 */
	public synchronized int addStream(byte[] stream) throws Exception {
		int count = getStreamCount();
		
		// The count is raised before the data is written; if the append never completes,
		// checkIntegrity sees the last slot has no valid stream and lowers the count again.
		setStreamCount(count + 1);

		appendStreamToArchive(count, stream);

		return count;
	}

	/**
	 * A stream's bytes span from the previous slot's end offset to its own end offset in the
	 * block's archive.
	 */
	public synchronized byte[] getStream(int indexpos) throws Exception {
		// A link file means the block lives remotely; reload downloads it and replaces the local
		// archive and index before reading.
		File link_file = getLinkFile(indexpos);
		if (link_file.exists()) {
			reload(indexpos);
		}

		long stream_offset, stream_len;
		byte[] buf;
		// The low byte picks the slot within the block; getBasePath uses the upper three bytes to
		// choose the files.
		int offset = indexpos & 0xff;

		File indexfile = getIndexFile(indexpos);
		buf = new byte[2048];

		FileInputStream indexfile_fis = new FileInputStream(indexfile);
		int read = 0;
		int chunk = 0;
		while (read < 2048) {
			chunk = indexfile_fis.read(buf, read, 2048 - read);
			read += chunk;
		}
		indexfile_fis.close();

		// For slot 3 the start is the long at bytes 16 to 23 (end of slot 2) and the end is the
		// long at bytes 24 to 31; slot 0 always starts at 0.
		if (offset == 0) {
			stream_offset = 0;
		} else {
			stream_offset = OTypeCoder.toLong(buf, (offset - 1) * 8);
		}
		stream_len = OTypeCoder.toLong(buf, offset * 8) - stream_offset;

		File archivefile = getArchiveFile(indexpos);
		RandomAccessFile archive = new RandomAccessFile(archivefile, "r");
		archive.seek(stream_offset);
		byte[] output = new byte[(int) stream_len];
		read = 0;
		chunk = 0;
		while (read < stream_len) {
			chunk = archive.read(output, read, (int) (stream_len - read));
			read += chunk;
		}
		archive.close();
		return output;
	}
	
	/**
	 * Replaces a stream, or in append mode adds to it, overwriting in place when possible and
	 * otherwise rewriting the whole block through stage files.
	 */
	public synchronized void setStream(int indexpos, byte[] stream, boolean append_mode) throws Exception {
		File link_file = getLinkFile(indexpos);
		if (link_file.exists()) {
			reload(indexpos);
		}

		byte[] new_stream = null;
		long stream_offset, stream_len;
		byte[] buf;
		int offset = indexpos & 0xff;

		long stream_end = 0;
		File indexfile = getIndexFile(indexpos);
		File archivefile = getArchiveFile(indexpos);
		buf = new byte[2048];

		File indexfile_dir = indexfile.getParentFile();
		if (!indexfile.exists()) {
			indexfile_dir.mkdirs();
		}
		FileInputStream indexfile_fis = new FileInputStream(indexfile);
		int read = 0;
		int chunk = 0;
		while (read < 2048) {
			chunk = indexfile_fis.read(buf, read, 2048 - read);
			read += chunk;
		}
		indexfile_fis.close();

		if (offset == 0) {
			stream_offset = 0;
		} else {
			stream_offset = OTypeCoder.toLong(buf, (offset - 1) * 8);
		}
		stream_len = OTypeCoder.toLong(buf, offset * 8) - stream_offset;

		//In append mode the first four bytes of the slot hold the used length;
		//appended data is written in place when it still fits into the slot,
		//otherwise the slot is grown to the next multiple of 256 bytes.
		if (append_mode) {
			File archivefile_dir = archivefile.getParentFile();
			if (!archivefile_dir.exists()) {
				archivefile_dir.mkdirs();
			}

			RandomAccessFile archive = new RandomAccessFile(archivefile
					, "rw");
			archive.seek(stream_offset);

			//Read the length of the pre-existing content
			byte[] blen = new byte[4];
			archive.read(blen, 0, 4);
			int slen = OTypeCoder.toInt(blen, 0);

			// The test is strict, so data that would exactly fill the slot still takes the rewrite
			// path below.
			if (4 + slen + stream.length < stream_len) {
				archive.seek(stream_offset + 4 + slen);
				archive.write(stream);
				
				archive.seek(stream_offset);
				OTypeCoder.toBytes(slen + stream.length, blen, 0);
				archive.write(blen);
				
				archive.close();
				return;
			}

			// Example: a 256-byte slot with 200 used bytes and 60 appended needs 264, which is not
			// under 256; 264 % 256 is 8, so 248 bytes of padding give a new 512-byte slot.
			int needed_length = 4 + slen + stream.length;
			int r = needed_length % 256;
			int padding_len = 0;
			if (r > 0) {
				padding_len = 256 - r;
			}

			new_stream = new byte[needed_length + padding_len];
			
			OTypeCoder.toBytes(slen + stream.length, new_stream, 0);
			
			// The file pointer already sits just after the 4-byte length, so this loop copies the
			// existing content into the new buffer behind its updated length.
			int sread = 4;
			int sreadbytes = 0;
			while (sread < 4 + slen) {
				sreadbytes = archive.read(new_stream, sread
						, 4 + slen - sread);
				sread += sreadbytes;
			}
			archive.close();
			System.arraycopy(stream, 0, new_stream, 4 + slen, stream.length);

		} else if (stream_len == stream.length) {
			// When the new content has exactly the old length, overwriting in place leaves every
			// offset in the index valid.
			File archivefile_dir = archivefile.getParentFile();
			if (archivefile_dir.exists()) {
				archivefile_dir.mkdirs();
			}

			RandomAccessFile archive = new RandomAccessFile(archivefile
					, "rw");
			archive.seek(stream_offset);
			archive.write(stream);
			archive.close();
			return;
		}
	
		// The rewrite builds complete new archive and index files beside the originals and only
		// swaps them in at the end.
		File archive_stage = getArchiveFileStage(indexpos);
		File index_stage = getIndexFileStage(indexpos);
		long archive_size = archivefile.length();

		File archivefile_dir = archivefile.getParentFile();
		if (!archivefile_dir.exists()) {
			archivefile_dir.mkdirs();
		}
		FileInputStream archive_fis = new FileInputStream(archivefile);
		FileOutputStream archivestage_fos = new FileOutputStream(
				archive_stage);
		// Copies the bytes of all earlier slots, then the new content, then everything after the
		// old slot.
		copyStream(archive_fis, archivestage_fos, stream_offset);
		
		if (!append_mode) {
			archivestage_fos.write(stream);
		} else {
			archivestage_fos.write(new_stream);
		}
		
		archive_fis.skip(stream_len);
		copyStream(archive_fis, archivestage_fos, archive_size
				- (stream_offset + stream_len));
		archive_fis.close();
		archivestage_fos.close();

		long written_len = append_mode ? new_stream.length : stream.length;
		// Every end offset from this slot onward shifts by the size difference; for example,
		// growing a 100-byte stream to 150 adds 50 to this slot and the later ones.
		long lenchange = written_len - stream_len;
		int stream_count = getStreamCount();
		for (int i = offset; i < 256; i++) {
			stream_end = OTypeCoder.toLong(buf, i * 8);
			// Unused slots past the stream count hold 0 and must stay 0, so the shift stops at the
			// first such slot.
			if (stream_end == 0 && (indexpos & ~0xff) + i >= stream_count) {
				break;
			}
			OTypeCoder.toBytes(stream_end + lenchange, buf, i * 8);
		}
		
		File indexstage_dir = index_stage.getParentFile();
		if (!indexstage_dir.exists()) {
			indexstage_dir.mkdirs();
		}
		FileOutputStream indexstage_fos = new FileOutputStream(
				index_stage);
		indexstage_fos.write(buf);
		indexstage_fos.close();

		// Commit changes.
		indexfile.delete();
		// The index is deleted first; once it is missing, restore treats the stage files as
		// committed and promotes them, while an index still present makes restore discard them.
		archivefile.delete();
		
		archive_stage.renameTo(archivefile);
		index_stage.renameTo(indexfile);
	}
	
	/**
	 * Adds a new stream as the next slot of its block; the slot's end offset becomes the archive's
	 * new length.
	 */
	private void appendStreamToArchive(int indexpos, byte[] stream) throws Exception {
		File link_file = getLinkFile(indexpos);
		if (link_file.exists()) {
			reload(indexpos);
		}

		File archivefile = getArchiveFile(indexpos);
		File archivefile_dir = archivefile.getParentFile();
		if (!archivefile_dir.exists()) {
			archivefile_dir.mkdirs();
		}
		// The first stream of a block needs a fresh archive and index, with no earlier state to
		// back up.
		if (!archivefile.exists()) {
			appendStreamToNewArchive(indexpos, stream);
			return;
		}
		File parentdir = archivefile.getParentFile();
		if (!parentdir.exists()) {
			parentdir.mkdirs();
		}
		
		
		FileOutputStream archive_fos = new FileOutputStream(archivefile, true);
		archive_fos.write(stream);
		archive_fos.flush();
		archive_fos.close();

		File indexfile = getIndexFile(indexpos);
		File indexfile_bak = new File(parentdir, indexfile.getName()
				+ ".bak");
		// The old index is kept as .idx.bak while the new one is written; if it survives a crash,
		// restore brings it back and cuts the archive to the old end.
		indexfile.renameTo(indexfile_bak);

		indexfile = getIndexFile(indexpos);

		byte[] buf = new byte[2048];
		File indexfile_bak_dir = indexfile_bak.getParentFile();
		if (!indexfile_bak_dir.exists()) {
			indexfile_bak_dir.mkdirs();
		}
		FileInputStream indexfile_bak_fis = new FileInputStream(
				indexfile_bak);
		int read = 0;
		int chunk = 0;
		while (read < 2048) {
			chunk = indexfile_bak_fis.read(buf, read, 2048 - read);
			read += chunk;
		}
		indexfile_bak_fis.close();

		// After the append the archive length is exactly where the new stream ends.
		long len = archivefile.length();
		int offset = indexpos & 0xff;
		OTypeCoder.toBytes(len, buf, offset * 8);

		File indexfile_dir = indexfile.getParentFile();
		if (!indexfile_dir.exists()) {
			indexfile_dir.mkdirs();
		}
		FileOutputStream indexfile_fos = new FileOutputStream(indexfile);
		indexfile_fos.write(buf);
		indexfile_fos.close();

		// Removing the backup commits the append.
		indexfile_bak.delete();
	}

	/**
	 * Writes the block's first stream; its end offset goes into slot 0 and all other slots stay 0.
	 */
	private void appendStreamToNewArchive(int indexpos, byte[] stream) throws Exception {
		File archivefile = getArchiveFile(indexpos);
		File parentdir = archivefile.getParentFile();
		if (!parentdir.exists()) {
			parentdir.mkdirs();
		}
		
		FileOutputStream archive_fos = new FileOutputStream(archivefile, true);
		archive_fos.write(stream);
		archive_fos.flush();
		archive_fos.close();

		byte[] buf = new byte[2048];

		long len = archivefile.length();
		// The new index has only this entry set, so the block's other 255 offsets read as 0.
		OTypeCoder.toBytes(len, buf, 0);

		File indexfile = getIndexFile(indexpos);
		File indexdir = indexfile.getParentFile();
		if (!indexdir.exists()) {
			indexdir.mkdirs();
		}
		FileOutputStream indexfile_fos = new FileOutputStream(indexfile);
		indexfile_fos.write(buf);
		indexfile_fos.close();
	}
	
	/**
	 * Copies exactly len bytes in chunks of at most 4096, so the input is expected to hold at
	 * least that many.
	 */
	private static void copyStream(InputStream is, OutputStream os, long len) throws Exception {
		byte[] buf = new byte[4096];
		int chunk;
		int read = 0;
		while (read < len) {
			long size = len - read;
			if (size > 4096) {
				size = 4096;
			}
			chunk = is.read(buf, 0, (int) size);
			os.write(buf, 0, chunk);
			read += chunk;
		}
	}

	/**
	 * Example: indexpos 300 (0x12C) gives root/a0/b0/c1, and its low byte 44 is the slot inside
	 * that block.
	 */
	private String getBasePath(int indexpos) {
		int a = (indexpos >> 24) & 0xff;
		int b = (indexpos >> 16) & 0xff;
		int c = (indexpos >> 8) & 0xff;
		return m_RootPath + "/a" + a + "/b" + b + "/c" + c;
	}

	private File getCountFile() {
		return new File(m_RootPath + "/count.txt");
	}

	private File getCountFileBackup() {
		return new File(m_RootPath + "/count.txt.bak");
	}

	private File getLinkFile(int indexpos) {
		return new File(getBasePath(indexpos) + ".lin");
	}

	private File getArchiveFile(int indexpos) {
		return new File(getBasePath(indexpos) + ".arc");
	}

	private File getArchiveFileStage(int indexpos) {
		return new File(getBasePath(indexpos) + ".arc.stg");
	}

	private File getIndexFile(int indexpos) {
		return new File(getBasePath(indexpos) + ".idx");
	}

	private File getIndexFileBackup(int indexpos) {
		return new File(getBasePath(indexpos) + ".idx.bak");
	}

	private File getIndexFileStage(int indexpos) {
		return new File(getBasePath(indexpos) + ".idx.stg");
	}

	private File getTempFile() {
		return new File(m_RootPath + "/temp");
	}
	
	/**
	 * Settles interrupted writes: first the count, then the last stream, then each block.
	 */
	private void checkIntegrity() throws Exception {
		File count_backup = getCountFileBackup();
		File count = getCountFile();
		// A leftover backup holds the count from before an unfinished setStreamCount, so it
		// replaces whatever was written.
		if (count_backup.exists()) {
			count.delete();
			count_backup.renameTo(count);
		}

		int stream_count = getStreamCount();
		if (stream_count == 0) {
			return;
		}
		
		// A raised count with no stream behind it comes from an addStream that never finished
		// appending, so the count is lowered by one.
		if (!hasStream(stream_count - 1)) {
			stream_count--;
			setStreamCount(stream_count);
		}

		// Steps one block at a time, since each block of 256 streams has its own files to recover.
		for (int i = 0; i < stream_count; i += 256) {
			restore(i);
		}
	}
	
	/**
	 * A slot counts as present when its end offset is not below its start; unwritten slots read 0
	 * after a larger previous end, which gives a negative length.
	 */
	private boolean hasStream(int indexpos) throws Exception {
		long stream_offset, stream_len;
		byte[] buf;
		int offset = indexpos & 0xff;

		File indexfile = getIndexFile(indexpos);
		buf = new byte[2048];

		File indexdir = indexfile.getParentFile();
		if (!indexdir.exists()) {
			indexdir.mkdirs();
		}
		if (!indexfile.exists()) {
			// With no index but a staged one, a rewrite stopped after deleting the index, and
			// restore will promote the stage.
			return getIndexFileStage(indexpos).exists();
		}
		FileInputStream indexfile_fis = new FileInputStream(indexfile);
		int read = 0;
		int chunk = 0;
		while (read < 2048) {
			chunk = indexfile_fis.read(buf, read, 2048 - read);
			read += chunk;
		}
		indexfile_fis.close();

		if (offset == 0) {
			stream_offset = 0;
		} else {
			stream_offset = OTypeCoder.toLong(buf, (offset - 1) * 8);
		}
		stream_len = OTypeCoder.toLong(buf, offset * 8) - stream_offset;
		// An empty stream in slot 0 gives length 0 and still counts as present.
		return stream_len >= 0;
	}
	
	/**
	 * Rolls a block back from an index backup, or forward from stage files, depending on what a
	 * crash left behind.
	 */
	private void restore(int indexpos) throws Exception {
		File indexfile_bak = getIndexFileBackup(indexpos);
		if (indexfile_bak.exists()) {
			byte[] buf = new byte[2048];

			File index_bak_dir = indexfile_bak.getParentFile();
			if (!index_bak_dir.exists()) {
				index_bak_dir.mkdirs();
			}
			FileInputStream indexfile_bak_fis = new FileInputStream(indexfile_bak);
			int read = 0;
			int chunk = 0;
			while (read < 2048) {
				chunk = indexfile_bak_fis.read(buf, read, 2048 - read);
				read += chunk;
			}
			indexfile_bak_fis.close();

			File indexfile = getIndexFile(indexpos);
			File indexdir = indexfile.getParentFile();
			if (!indexdir.exists()) {
				indexdir.mkdirs();
			}
			FileOutputStream indexfile_fos = new FileOutputStream(indexfile);
			indexfile_fos.write(buf);
			indexfile_fos.close();

			int i;
			// The largest used end offset is the highest slot with a positive value; cutting the
			// archive to it drops bytes from an unfinished append.
			for (i = 255; i >= 0; i--) {
				long endsize = OTypeCoder.toLong(buf, i * 8);
				if (endsize > 0) {
					File archivefile = getArchiveFile(indexpos);
					File archivedir = archivefile.getParentFile();
							
					if (!archivedir.exists()) {
						archivedir.mkdirs();
					}
					
					RandomAccessFile archive = new RandomAccessFile(archivefile, "rw");
					archive.setLength(endsize);
					archive.close();
					return;
				}
			}
			
			File archivefile = getArchiveFile(indexpos);
			RandomAccessFile archive = new RandomAccessFile(archivefile, "rw");
			archive.setLength(0);
			archive.close();
			return;

		} else {
			// A missing index means the commit in setStream had begun, so the staged files become
			// the live ones.
			File indexfile = getIndexFile(indexpos);
			if (!indexfile.exists()) {
				File archive_stage = getArchiveFileStage(indexpos);
				File index_stage = getIndexFileStage(indexpos);
				File archivefile = getArchiveFile(indexpos);
				if (archive_stage.exists()) {
					if (archivefile.exists()) {
						archivefile.delete();
					}
					archive_stage.renameTo(archivefile);
				}
				if (index_stage.exists()) {
					index_stage.renameTo(indexfile);
				}
				return;
			}

			// With the index still present the commit never started, so the stage files are
			// partial and removed.
			File archive_stage = getArchiveFileStage(indexpos);
			File index_stage = getIndexFileStage(indexpos);
			if (archive_stage.exists()) {
				archive_stage.delete();
			}
			if (index_stage.exists()) {
				index_stage.delete();
			}
		}
	}
	
	/**
	 * The link file's first line is a URL to a zip archive; entries ending in .arc and .idx
	 * replace the block's files, and the link is deleted once they are written.
	 */
	private void reload(int indexpos) throws Exception {
		File link_file = getLinkFile(indexpos);

		FileReader reader = new FileReader(link_file);
		LineNumberReader line_reader = new LineNumberReader(reader);
		String archive_file_backup_url = line_reader.readLine();
		line_reader.close();
		reader.close();

		URL url = new URL(archive_file_backup_url);
		URLConnection connection = url.openConnection();
		int len = connection.getContentLength();
		FileOutputStream fos = new FileOutputStream(getTempFile());
		InputStream is = connection.getInputStream();
		// A negative content length means the size is unknown, so the download reads until the
		// stream ends.
		if (len < 0) {
			byte[] cbuf = new byte[4096];
			int n;
			while ((n = is.read(cbuf)) != -1) {
				fos.write(cbuf, 0, n);
			}
		} else {
			copyStream(is, fos, len);
		}
		fos.close();
		is.close();

		ZipInputStream zip_input = new ZipInputStream(
				new BufferedInputStream(new FileInputStream(getTempFile())));
		ZipEntry zip_entry;
		// Each zip entry is matched to a local file by its name suffix only, so the names inside
		// the zip do not have to match local paths.
		while ((zip_entry = zip_input.getNextEntry()) != null) {
			String name = zip_entry.getName();
			File output_file = null;
			if (name.endsWith(".arc")) {
				output_file = getArchiveFile(indexpos);
			} else if (name.endsWith(".idx")) {
				output_file = getIndexFile(indexpos);
			}

			FileOutputStream fo = new FileOutputStream(output_file);
			BufferedOutputStream output = new BufferedOutputStream(fo);
			int read = 0;
			byte buf[] = new byte[4096];
			while ((read = zip_input.read(buf, 0, buf.length)) != -1)
				output.write(buf, 0, read);
			output.close();
			fo.close();
		}
		zip_input.close();
		link_file.delete();
	}

}
