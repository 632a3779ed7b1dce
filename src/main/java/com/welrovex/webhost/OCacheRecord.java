package com.welrovex.webhost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A cached key/value record of a user's cache, kept as one blob: the path, then the value, each
 * as a length and its UTF-8 bytes.
 */
public class OCacheRecord
{
	String m_Path;
	String m_Value;

	public byte[] save(String path, String value) throws Exception
	{
		m_Path = path;
		m_Value = value;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		byte[] bpath = path.getBytes(StandardCharsets.UTF_8);
		byte[] bvalue = value.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bpath.length);
		out.write(bpath);
		out.writeInt(bvalue.length);
		out.write(bvalue);
		out.flush();
		return bos.toByteArray();
	}

	public void load(byte[] blob) throws Exception
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
		byte[] bpath = new byte[in.readInt()];
		in.readFully(bpath);
		byte[] bvalue = new byte[in.readInt()];
		in.readFully(bvalue);
		m_Path = new String(bpath, StandardCharsets.UTF_8);
		m_Value = new String(bvalue, StandardCharsets.UTF_8);
	}
}
