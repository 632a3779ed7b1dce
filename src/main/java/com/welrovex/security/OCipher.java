/*
 * Encrypts or decrypts byte ranges with Rijndael in independent 16-byte blocks under one session
 * key. The input is zero-padded up to a multiple of 16 bytes, and each block goes through the
 * scratch buffer m_Buf before it is copied into the result. makeSessionKey and makeKeyMaterial are
 * static helpers that build key objects and 16-byte key material from strings.
 */
package com.welrovex.security;

import com.welrovex.client.OTypeCoder;

////////////////////////////////////////////////////////////////////////////////
public class OCipher
////////////////////////////////////////////////////////////////////////////////
{	
	private Object m_SessionKey;
	/**
	 * A single 16-byte scratch block is reused for every block of every call on this instance.
	 */
	private byte[] m_Buf;	

	static public Object makeSessionKey(String preshared_key)
	{
		return Rijndael_Algorithm.makeKey(preshared_key);
	}
		
	public OCipher(Object key)
	{	    
		m_Buf = new byte[16];
		m_SessionKey = key;
	}
	
	/**
	 * Repeats the password bytes cyclically to fill 16 bytes, dropping any bytes past 16. For
	 * example, "abc" gives abcabcabcabcabca. The password must be non-empty, because szpassword[0]
	 * is read first.
	 */
	static public byte[] makeKeyMaterial(String password)
	{
		int i;
		byte[] keymaterial = new byte[16];		
		byte[] szpassword = OTypeCoder.toBytes(password);
		int r = 0;
		for(i=0; i<keymaterial.length; i++)
		{
			keymaterial[i] = szpassword[r];
			r++;
			if(r >= szpassword.length) r = 0;
		}
		return keymaterial;
	}	
	
	public byte[] encrypt(byte[] input, int offset, int len)
	{
		return doCipher(input, offset, len, 0);
	}
	
	public byte[] decrypt(byte[] input, int offset, int len)
	{
		return doCipher(input, offset, len, 1);
	}

	/**
	 * A mode of 0 encrypts and any other value decrypts. The result length is always len rounded
	 * up to a multiple of 16: len 20 gives remainder 4, so the result is 32 bytes with zeros after
	 * the data. Decrypting does not strip this padding.
	 */
	private byte[] doCipher(byte[] input, int offset, int len, int mode)
	{		
		//encrypt or decrypt long byte array using AES		
		int pos;
		int encrypted_len = len;
		int remainder = len % 16;
		if(remainder > 0)
		{
			encrypted_len = len + (16 - remainder);
		}

		//copy data into buffer which has length of 0x10 * n
		byte[] src = new byte[encrypted_len];		
		System.arraycopy(input, offset, src, 0, len);
		
		//encrypt the data using this buffer
		byte[] dest = new byte[encrypted_len];
		for(pos=0; pos<dest.length; pos+=16)
		{
			if(mode == 0)
			{
				Rijndael_Algorithm.blockEncrypt(src, pos, m_Buf, m_SessionKey);
			}
			else
			{
				Rijndael_Algorithm.blockDecrypt(src, pos, m_Buf, m_SessionKey);
			}
			System.arraycopy(m_Buf, 0, dest, pos, 16);
		}
		
		return dest;
	}
}
