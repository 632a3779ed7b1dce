/*
 * Computes a file's MD5 digest, either as raw bytes or as a lowercase hex string.
 */
package com.welrovex.system;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * <p>Title: System</p>
 * <p>Description: General System/Utility Classes</p>
 */

public class OMessageDigest
{
	public static byte[] getMD5Checksum(String filepath) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		InputStream is = new FileInputStream(filepath);
		is = new DigestInputStream(is, md);
		
		byte[] buf = new byte[4096];
		int read = 0;
		// The data is read only to drive the DigestInputStream, which feeds every byte into md;
		// the buffer contents are discarded.
		while (read != -1)
		{
			read = is.read(buf, 0, buf.length);
		}
		is.close();
		
		return md.digest();
	}
	
	public static String getMD5ChecksumAsString(String filepath) throws Exception
	{
		byte[] checksum = getMD5Checksum(filepath);
		String result = "";
		
		for (int i = 0; i < checksum.length; i++)
		{
			// Adding 0x100 forces three hex digits, so substring(1) yields a zero-padded pair:
			// byte 0x0a gives 266, then "10a", then "0a".
			result += Integer.toString((checksum[i] & 0xff) + 0x100, 16).substring(1);
		}
		
		return result;
	}
}
