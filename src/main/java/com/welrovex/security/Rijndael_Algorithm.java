package com.welrovex.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

////////////////////////////////////////////////////////////////////////////////
// Rijndael with 128-bit blocks (AES), one block at a time.
// The session key object holds an encrypt and a decrypt cipher for the key.
public class Rijndael_Algorithm
////////////////////////////////////////////////////////////////////////////////
{
	public static final int BLOCK_SIZE = 16;

	static class SessionKey
	{
		Cipher m_Encrypt;
		Cipher m_Decrypt;
	}

	public static Object makeKey(byte[] key)
	{
		try {
			SecretKeySpec spec = new SecretKeySpec(key, "AES");
			SessionKey sessionkey = new SessionKey();
			sessionkey.m_Encrypt = Cipher.getInstance("AES/ECB/NoPadding");
			sessionkey.m_Encrypt.init(Cipher.ENCRYPT_MODE, spec);
			sessionkey.m_Decrypt = Cipher.getInstance("AES/ECB/NoPadding");
			sessionkey.m_Decrypt.init(Cipher.DECRYPT_MODE, spec);
			return sessionkey;
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid key: " + e.getMessage(), e);
		}
	}

	public static Object makeKey(String key)
	{
		return makeKey(key.getBytes(StandardCharsets.UTF_8));
	}

	public static void blockEncrypt(byte[] in, int inOffset, byte[] out, Object sessionKey)
	{
		doBlock(((SessionKey)sessionKey).m_Encrypt, in, inOffset, out);
	}

	public static void blockDecrypt(byte[] in, int inOffset, byte[] out, Object sessionKey)
	{
		doBlock(((SessionKey)sessionKey).m_Decrypt, in, inOffset, out);
	}

	private static void doBlock(Cipher cipher, byte[] in, int inOffset, byte[] out)
	{
		try {
			synchronized (cipher) {
				cipher.doFinal(in, inOffset, BLOCK_SIZE, out, 0);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
