package com.welrovex.security;

import java.math.BigInteger;

////////////////////////////////////////////////////////////////////////////////
// Textbook RSA on BigInteger with a fixed public exponent; keys are hex strings.
// The public key is the modulus, the private key "<modulus>,<private exponent>".
// (The JDK's RSA refuses keys under 512 bits, and some callers ask for 192.)
public class RSA
////////////////////////////////////////////////////////////////////////////////
{
	static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);

	BigInteger m_Modulus;
	BigInteger m_Private;

	public RSA(int bits)
	{
		BigInteger p, q, phi;
		do
		{
			p = BigInteger.probablePrime(bits / 2, OSecureMessage.g_SecureRandom);
			q = BigInteger.probablePrime(bits - bits / 2, OSecureMessage.g_SecureRandom);
			phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
		}
		while(p.equals(q) || !phi.gcd(PUBLIC_EXPONENT).equals(BigInteger.ONE));
		m_Modulus = p.multiply(q);
		m_Private = PUBLIC_EXPONENT.modInverse(phi);
	}

	public RSA(String publicKey)
	{
		m_Modulus = new BigInteger(publicKey, 16);
	}

	public RSA(String modulus, String privateExponent)
	{
		m_Modulus = new BigInteger(modulus, 16);
		m_Private = new BigInteger(privateExponent, 16);
	}

	public String getPublic()
	{
		return m_Modulus.toString(16);
	}

	public String getPrivate()
	{
		return m_Modulus.toString(16) + "," + m_Private.toString(16);
	}

	public BigInteger encrypt(BigInteger message)
	{
		return message.modPow(PUBLIC_EXPONENT, m_Modulus);
	}

	public BigInteger decrypt(BigInteger cipher)
	{
		return cipher.modPow(m_Private, m_Modulus);
	}
}
