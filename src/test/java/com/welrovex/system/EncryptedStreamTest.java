package com.welrovex.system;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import com.welrovex.security.Rijndael_Algorithm;

public class EncryptedStreamTest
{
	static byte[] hex(String s)
	{
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	public void rijndaelMeetsTheAes128TestVector()
	{
		Object key = Rijndael_Algorithm.makeKey(hex("000102030405060708090a0b0c0d0e0f"));
		byte[] out = new byte[16];
		Rijndael_Algorithm.blockEncrypt(hex("00112233445566778899aabbccddeeff"), 0, out, key);
		assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), out);
		byte[] back = new byte[16];
		Rijndael_Algorithm.blockDecrypt(out, 0, back, key);
		assertArrayEquals(hex("00112233445566778899aabbccddeeff"), back);
	}

	@Test
	public void encryptedStreamRoundTrip() throws Exception
	{
		byte[] key = "0123456789abcdef".getBytes("UTF-8");
		byte[] data = new byte[1000];
		for (int i = 0; i < data.length; i++) data[i] = (byte)(i * 7);

		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		EncryptedOutputStream out = new EncryptedOutputStream(wire);
		out.setKey(Rijndael_Algorithm.makeKey(key));
		out.write(data, 0, data.length);
		out.flush();
		assertFalse(java.util.Arrays.equals(data, java.util.Arrays.copyOfRange(wire.toByteArray(), 1, 1001)));

		DecryptedInputStream in = new DecryptedInputStream(new ByteArrayInputStream(wire.toByteArray()));
		in.setKey(Rijndael_Algorithm.makeKey(key));
		byte[] read = new byte[data.length];
		for (int i = 0; i < read.length; i++) read[i] = (byte)in.read();
		assertArrayEquals(data, read);
		assertEquals(-1, in.read(new byte[8], 0, 8));
	}

	@Test
	public void closeWritesTheBytesStillBuffered() throws Exception
	{
		byte[] key = "0123456789abcdef".getBytes("UTF-8");
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		EncryptedOutputStream out = new EncryptedOutputStream(wire);
		out.setKey(Rijndael_Algorithm.makeKey(key));
		out.write("hello".getBytes("UTF-8"), 0, 5);
		out.close();

		DecryptedInputStream in = new DecryptedInputStream(new ByteArrayInputStream(wire.toByteArray()));
		in.setKey(Rijndael_Algorithm.makeKey(key));
		byte[] read = new byte[5];
		for (int i = 0; i < read.length; i++) read[i] = (byte)in.read();
		assertEquals("hello", new String(read, "UTF-8"));
	}
}
