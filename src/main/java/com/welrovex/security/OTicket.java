package com.welrovex.security;

import com.welrovex.client.OTypeCoder;

import java.math.BigInteger;
import java.security.MessageDigest;

public class OTicket {

    String m_Content;

    BigInteger m_Checksum;

    public OTicket(String content) {
        m_Content = content;

        // Calculate the digest
        m_Checksum = digest(OTypeCoder.toBytes(m_Content));
    }

    /**
     * The SHA-256 digest of the bytes as a positive number; a key's modulus reduces it.
     */
    static BigInteger digest(byte[] msg) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(msg));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String sign(String priv) {
        int comma = priv.indexOf(',');
        String szmod = priv.substring(0, comma);
        String szpriv = priv.substring(comma + 1);
        RSA rsa = new RSA(szmod, szpriv);
        BigInteger bi = rsa.decrypt(m_Checksum.mod(rsa.m_Modulus));
        String signature = bi.toString(16);
        return signature;
    }

    public boolean verify(String pub, String signature) {
        // Verify the signature with the public key and the digest of
        // the content
        RSA rsa = new RSA(pub);
        BigInteger bi = rsa.encrypt(new BigInteger(signature, 16));

        if (!bi.equals(m_Checksum.mod(rsa.m_Modulus))) {
            System.out.println("Wrong signature!");
            return false;
        }

        return true;
    }
}
