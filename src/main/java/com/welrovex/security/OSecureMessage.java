/*
 * Builds a hybrid encrypted, signed message: a random 16-byte seed keys Rijndael block encryption
 * of the body, the seed is RSA-encrypted with the recipient's public key, and a signature over the
 * body's SHA-256 digest from OTicket.digest is made with the sender's private key. A sender calls
 * encrypt, then sign, then encode. A receiver calls decode, then decrypt, then verify. The fields
 * carry state between these calls, and on a freshly decoded instance m_Digest is only set by
 * decrypt, so verify must follow it.
 */
package com.welrovex.security;

import com.welrovex.system.HexCoder;
import com.welrovex.system.StringUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class OSecureMessage {

    public static final Random g_SecureRandom = new SecureRandom();

    /**
     * Plaintext length in bytes; the ciphertext is rounded up to whole 16-byte blocks, and decrypt
     * uses this value to trim the last block.
     */
    int m_MessageSize;

    String m_EncryptedMessage;

    String m_EncryptedSecret;

    int m_Checksum;

    BigInteger m_Digest;

    String m_Signature = "";

    byte[] m_DecryptedSeed;

    public static void main(String[] args) {
        test1();
    }

    public static void test1() {
        RSA recipient = new RSA(192);
        RSA sender = new RSA(192);

        // 27777 bytes leaves 27777 % 16 = 1 byte in the last block, so the round trip also
        // exercises a partial final block.
        byte[] msg = new byte[27777];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = (byte) i;
        }

        OSecureMessage smsg = new OSecureMessage();
        smsg.encrypt(recipient.getPublic(), msg);
        smsg.sign(sender.getPrivate());

        String encoding = smsg.encode();

        smsg = new OSecureMessage();
        smsg.decode(encoding);
        byte[] output = smsg.decrypt(recipient.getPrivate());
        smsg.verify(sender.getPublic());

        for (int i = 0; i < msg.length; i++) {
            if (output[i] != msg[i]) {
                System.out.println("ERROR");
            }
        }
    }

    public OSecureMessage() {

    }

    public void encrypt(String pub, byte[] msg) {
        // Generate the 128bit secret
        byte[] seed = new byte[16];
        g_SecureRandom.nextBytes(seed);

        // Encrypt the secret with the RSA
        String szseed = HexCoder.toHexString(seed);
        szseed = padZero(szseed, 32);
        // Parsing to BigInteger drops leading zero digits, so the value sent to RSA may be shorter
        // than 32 hex digits; decrypt pads it back.
        BigInteger bi = new BigInteger(szseed, 16);
        RSA rsa = new RSA(pub);
        BigInteger enc_secret = rsa.encrypt(bi);

        m_EncryptedSecret = enc_secret.toString(16);

        // Encrypt the message body with Rijndael
        encryptWithSeed(seed, msg);
    }

    public void encryptWithSeed(byte[] seed, byte[] msg) {
        Object key = Rijndael_Algorithm.makeKey(seed);

        m_MessageSize = msg.length;

        // Calculate the ciphertext size
        int encsize = m_MessageSize;
        for (int i = 0; i < m_MessageSize; i++) {
            m_Checksum += msg[i] > 0 ? (int) msg[i] : msg[i] + 256;
        }
        m_Digest = OTicket.digest(msg);

        // For 27777 bytes, r = 1, so encsize = 27777 + 15 = 27792.
        int r = m_MessageSize % 16;
        if (r != 0) {
            encsize += 16 - r;
        }

        byte[] encrypted_message = new byte[encsize];
        byte[] srcblock = new byte[16];
        byte[] block = new byte[16];
        for (int i = 0; i < m_MessageSize; i += 16) {
            int chunksize = m_MessageSize - i;
            if (chunksize > 16) {
                chunksize = 16;
            }

            System.arraycopy(msg, i, srcblock, 0, chunksize);
            Rijndael_Algorithm.blockEncrypt(srcblock, 0, block, key);
            // Each encrypted block is written in full at offset i, which fits because encsize was
            // rounded up to a multiple of 16.
            System.arraycopy(block, 0, encrypted_message, i, 16);
        }

        m_EncryptedMessage = HexCoder.toHexString(encrypted_message);
    }

    public void sign(String priv) {
        // The private key text is "modulus,exponent", split at the first comma; with no comma,
        // indexOf returns -1 and substring throws.
        int comma = priv.indexOf(',');
        String szmod = priv.substring(0, comma);
        String szpriv = priv.substring(comma + 1);
        RSA rsa = new RSA(szmod, szpriv);
        // The 256-bit digest is reduced modulo the key's modulus so the RSA operation receives a
        // value below it, as with the 192-bit test keys.
        BigInteger bi = rsa.decrypt(m_Digest.mod(rsa.m_Modulus));
        m_Signature = bi.toString(16);
    }

    /**
     * The fields are joined with commas, which neither decimal nor hex text contains, so decode
     * can split them again.
     */
    public String encode() {
        return "len=" + m_MessageSize + ",key=" + m_EncryptedSecret + ",msg=" + m_EncryptedMessage + ",sig="
            + m_Signature;
    }

    /**
     * Unrecognised tokens are skipped, and a missing token leaves its field at its previous value.
     */
    public void decode(String encoding) {
        String[] list = StringUtil.tokenizeList(encoding, ',');
        for (int i = 0; i < list.length; i++) {
            if (list[i].startsWith("len=")) {
                m_MessageSize = Integer.parseInt(list[i].substring(4));
            } else if (list[i].startsWith("key=")) {
                m_EncryptedSecret = list[i].substring(4);
            } else if (list[i].startsWith("msg=")) {
                m_EncryptedMessage = list[i].substring(4);
            } else if (list[i].startsWith("sig=")) {
                m_Signature = list[i].substring(4);
            }
        }
    }

    public byte[] decrypt(String priv) {
        // Decrypt the 128bit secret cipher text with the private key
        int comma = priv.indexOf(',');
        String szmod = priv.substring(0, comma);
        String szpriv = priv.substring(comma + 1);
        RSA rsa = new RSA(szmod, szpriv);
        BigInteger enc_secret = new BigInteger(m_EncryptedSecret, 16);
        BigInteger bi = rsa.decrypt(enc_secret);
        String szseed = bi.toString(16);
        // bi.toString(16) drops leading zeros, e.g. a seed starting with byte 00 yields 30 digits;
        // padding to 32 keeps the seed at 16 bytes.
        szseed = padZero(szseed, 32);

        // Turn the decrypted secret into the seed bytes
        byte[] seed = HexCoder.fromHexString(szseed);
        m_DecryptedSeed = seed;

        // Decrypt the message
        Object key = Rijndael_Algorithm.makeKey(seed);

        byte[] encrypted_msg = HexCoder.fromHexString(m_EncryptedMessage);

        byte[] block = new byte[16];
        // The output is sized to the plaintext length, so only chunksize bytes of the last
        // decrypted block are kept.
        byte[] msg = new byte[m_MessageSize];
        for (int i = 0; i < m_MessageSize; i += 16) {
            int chunksize = m_MessageSize - i;
            if (chunksize > 16) {
                chunksize = 16;
            }

            Rijndael_Algorithm.blockDecrypt(encrypted_msg, i, block, key);
            System.arraycopy(block, 0, msg, i, chunksize);
        }

        for (int i = 0; i < m_MessageSize; i++) {
            m_Checksum += msg[i] > 0 ? (int) msg[i] : msg[i] + 256;
        }
        // The digest is recomputed from the recovered plaintext so that verify checks the
        // signature against what was actually decrypted.
        m_Digest = OTicket.digest(msg);

        return msg;
    }

    public boolean verify(String pub) {
        // Verify the signature with the public key and the digest of
        // the decrypted message
        RSA rsa = new RSA(pub);
        // Applying the public key inverts the private-key operation done in sign, so for a valid
        // signature the result equals the digest modulo the modulus.
        BigInteger bi = rsa.encrypt(new BigInteger(m_Signature, 16));

        if (!bi.equals(m_Digest.mod(rsa.m_Modulus))) {
            System.out.println("Wrong signature!");
            return false;
        }

        return true;
    }

    /**
     * When s is already len characters or longer, zerocount is zero or negative and s is returned
     * unchanged.
     */
    public static String padZero(String s, int len) {
        int zerocount = len - s.length();
        if (zerocount == 0) {
            return s;
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < zerocount; i++) {
            buf.append('0');
        }
        buf.append(s);
        return buf.toString();
    }
}
