/*
 * Holds one cached response's content type and body, either as an in-memory byte array or as a
 * file path. readFrom keeps bodies under THRESHOLD bytes in memory and streams larger ones into a
 * fresh temp file, while copyToFile streams into a given path, as CacheManager does to fill cache
 * files. writeTo, getAsBytes and getContentLength read whichever form is present, preferring the
 * array, and release hands a file-backed object back to CacheManager.
 */
package com.welrovex.system;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheObject {
	
	/**
	 * 2^20 - 1 = 1048575 bytes; an objsize below this is kept in memory.
	 */
	public static final int THRESHOLD = ((1 << 20) - 1);
	
	String m_Space;
	String m_Path;
	String m_ContentType;
	byte[] m_Content;
	String m_ContentPath;
	
	public CacheObject() {
	}
	
	public CacheObject(String type, byte[] content) {
		m_ContentType = type;
		m_Content = content;
	}
	
	public void release() {
		if (m_ContentPath != null) {
			CacheManager.getInstance().onRelease(this);
		}
	}
	
	public String getContentType() {
		return m_ContentType;
	}
	
	public int getContentLength() {
		if (m_Content != null) {
			return m_Content.length;
		}
		else {
			File file = new File(m_ContentPath);
			return (int) file.length();
		}
	}
	
	public void setContentType(String content_type) {
		m_ContentType = content_type;
	}
	
	public void copyToFile(InputStream input, int objsize, String content_path) throws Exception {
		
		int readsize = 0;
		
		File file = new File(content_path);
		File parent_file = file.getParentFile();
		// Creates missing parent folders, such as the cache or temp directory on first use.
		parent_file.mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		
		byte[] buf = new byte[4096];
		
		// Copies until objsize bytes are read, in chunks of at most 4096: a 10000-byte body takes
		// 4096, 4096 and 1808. End of stream first calls StatusManager.throwException(400).
		while (readsize < objsize) {
			int chunksize = objsize - readsize;
			if (chunksize > 4096) {
				chunksize = 4096;
			}
			int m = input.read(buf, 0, chunksize);
			if (m > 0) {
				readsize += m;
				fos.write(buf, 0, m);
			}
			else if (m < 0) {
				StatusManager.throwException(400);
			}
		}
		fos.flush();
		
		fos.close();
		
	}
	
	public void readFrom(InputStream input, int objsize) throws Exception {
		
		int readsize = 0;
		
		// small objects stay in memory, larger ones go to a temp file
		if (objsize < CacheObject.THRESHOLD) {
			m_Content = new byte[objsize];
			while (readsize < objsize) {
				int m = input.read(m_Content, readsize, objsize - readsize);
				if (m > 0) {
					readsize += m;
				}
				else if (m < 0) {
					StatusManager.throwException(400);
				}
			}
		}
		else {
			m_ContentPath = CacheManager.getInstance().newTempFilePath();
			copyToFile(input, objsize, m_ContentPath);
		}
		
	}
	
	public void writeTo(OutputStream output) throws Exception {
		
		if (m_Content != null) {
			output.write(m_Content);
		}
		else {
			File file = new File(m_ContentPath);
			// The file's length at this moment sets how many bytes are copied.
			int objsize = (int) file.length();
			FileInputStream fis = new FileInputStream(file);
			
			byte[] buf = new byte[4096];
			int writesize = 0;
			
			while (writesize < objsize) {
				int chunksize = objsize - writesize;
				if (chunksize > 4096) {
					chunksize = 4096;
				}
				int m = fis.read(buf, 0, chunksize);
				if (m > 0) {
					writesize += m;
					output.write(buf, 0, m);
				}
				else if (m < 0) {
					StatusManager.throwException(400);
				}
			}
			output.flush();
			
			fis.close();
		}
		
	}
	
	public byte[] getAsBytes() throws Exception {
		
		if (m_Content != null) {
			// In-memory content is returned without copying, so changes by the caller reach this
			// object.
			return m_Content;
		}
		else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			writeTo(bos);
			return bos.toByteArray();
		}
		
	}
	
	public String getAsString() throws Exception {
		return OTypeCoder.toString(getAsBytes());
	}
	
}
