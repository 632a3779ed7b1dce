package com.welrovex.security;

import com.welrovex.client.OTypeCoder;

import java.math.BigInteger;

/**
 * Signs the content through its byte-sum checksum, which is computed once in the constructor. Keys
 * use the same string formats as OSecureMessage.
 */
public class OTicket {

    String m_Content;

    int m_Checksum;

    public OTicket(String content) {
        m_Content = content;

        // Calculate checksum
        byte[] msg = OTypeCoder.toBytes(m_Content);
        for (int i = 0; i < msg.length; i++) {
            m_Checksum += msg[i] > 0 ? (int) msg[i] : msg[i] + 256;
        }
    }

    public String sign(String priv) {
        // The key string is "modulus,exponent", split at the first comma.
        int comma = priv.indexOf(',');
        String szmod = priv.substring(0, comma);
        String szpriv = priv.substring(comma + 1);
        RSA rsa = new RSA(szmod, szpriv);
        BigInteger bi = rsa.decrypt(new BigInteger(Integer.toString(m_Checksum)));
        String signature = bi.toString(16);
        return signature;
    }

    public boolean verify(String pub, String signature) {
        // Verify the signature with the public key and the checksum of
        // the content
        RSA rsa = new RSA(pub);
        BigInteger bi = rsa.encrypt(new BigInteger(signature, 16));
        // Only the low 32 bits of the recovered value are compared.
        int checksum = bi.intValue();

        if (checksum != m_Checksum) {
            System.out.println("Wrong signature!");
            return false;
        }

        return true;
    }
}
