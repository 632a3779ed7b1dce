package com.belbera.activetick;

public class OTypeCoder {

    // s[idx] is the least-significant byte
    /**
     * @size 2
     */
    static public char toChar(byte[] s, int idx) {
        // Both bytes are masked through toINT, so the char stays unsigned. For example, the bytes
        // {0xFF, 0x80} give 0x80FF.
        return (char) ((toINT(s[1 + idx]) << 8) | (toINT(s[0 + idx])));
    }

    /**
     * @size 2
     */
    static public short toShort(byte[] s, int idx) {
        // The top byte is left signed on purpose, because its sign extension gives the short its
        // sign. The low byte must be masked, or a negative low byte would set every high bit.
        return (short) ((s[1 + idx] << 8) | toINT(s[0 + idx]));
    }

    /**
     * @size 4
     */
    static public int toInt(byte[] s, int idx) {
        // Only the top byte keeps its sign, which fills bits 24 to 31. The lower three bytes are
        // masked so that their sign bits cannot spill into higher bytes.
        return (s[3 + idx] << 24) | (toINT(s[2 + idx]) << 16) | (toINT(s[1 + idx]) << 8) | toINT(s[0 + idx]);
    }

    /**
     * @size 8
     */
    static public long toLong(byte[] s, int idx) {
        // The top byte is widened with its sign kept. The other seven bytes go through toLONG so
        // they stay in the range 0..255.
        return (((long) s[7 + idx]) << 56) | (toLONG(s[6 + idx]) << 48) | (toLONG(s[5 + idx]) << 40) | (toLONG(s[4 + idx]) << 32) | (toLONG(s[3 + idx]) << 24) | (toLONG(s[2 + idx]) << 16) | (toLONG(s[1 + idx]) << 8) | toLONG(s[0 + idx]);
    }

    /**
     * @size 4
     */
    static public float toFloat(byte[] s, int idx) {
        int i = toInt(s, idx);
        return Float.intBitsToFloat(i);
    }

    /**
     * @size 8
     */
    static public double toDouble(byte[] s, int idx) {
        long l = toLong(s, idx);
        return Double.longBitsToDouble(l);
    }

    /**
     * Java byte is signed, other language byte might be unsigned
     */
    static public byte toByte(int b) {
        // Maps 0..255 onto a signed byte. For example, 200 gives -56.
        if (b > 127) return (byte) (b - 256);
        else return (byte) b;
    }

    /**
     * Java byte is signed, other language byte might be unsigned
     */
    static public int toINT(byte b) {
        // Inverse of toByte: the result is always in 0..255. For example, -56 gives 200.
        if (b < 0) return b + 256;
        else return b;
    }

    static public long toLONG(byte b) {
        if (b < 0) return b + 256;
        else return b;
    }

    static public void toBytes(char c, byte[] s, int idx) {
        // Writes the high byte at idx+1, matching the order toChar reads.
        s[1 + idx] = (byte) (c >> 8);
        s[0 + idx] = (byte) (0x00FF & c);
    }

    static public void toBytes(short i, byte[] s, int idx) {
        s[1 + idx] = (byte) (i >> 8);
        s[0 + idx] = (byte) (0x000000FF & i);
    }

    static public void toBytes(int i, byte[] s, int idx) {
        // The byte cast keeps only the low 8 bits, so the top byte needs no mask.
        s[3 + idx] = (byte) (i >> (8 * 3));
        s[2 + idx] = (byte) ((i >> (8 * 2)) & 0x000000FF);
        s[1 + idx] = (byte) ((i >> (8 * 1)) & 0x000000FF);
        s[0 + idx] = (byte) (i & 0x000000FF);
    }

    static public void toBytes(long i, byte[] s, int idx) {
        s[7 + idx] = (byte) (i >> (8 * 7));
        s[6 + idx] = (byte) ((i >> (8 * 6)) & 0x00000000000000FF);
        s[5 + idx] = (byte) ((i >> (8 * 5)) & 0x00000000000000FF);
        s[4 + idx] = (byte) ((i >> (8 * 4)) & 0x00000000000000FF);
        s[3 + idx] = (byte) ((i >> (8 * 3)) & 0x00000000000000FF);
        s[2 + idx] = (byte) ((i >> (8 * 2)) & 0x00000000000000FF);
        s[1 + idx] = (byte) ((i >> (8 * 1)) & 0x00000000000000FF);
        s[0 + idx] = (byte) (i & 0x00000000000000FF);
    }

    static public void toBytes(float f, byte[] b, int idx) {
        // floatToIntBits turns every NaN into one canonical bit pattern. Other values round-trip
        // through toFloat bit for bit.
        int i = Float.floatToIntBits(f);
        toBytes(i, b, idx);
    }

    static public void toBytes(double d, byte[] b, int idx) {
        long l = Double.doubleToLongBits(d);
        toBytes(l, b, idx);
    }

    /**
     * Convert compacted symbol string to int array
     * <pre>an symbol string is a condensed format for an integer array</pre>
     * 
     * @return
     * 		null is returned whenever an error occurs.
     */
    public static int[] toInts(String code, int partcount) {
        // The layout is a head of partcount digit characters, each giving the length of one part,
        // followed by the parts' decimal texts joined together. Null is returned only when the
        // body is too short. A shorter head throws, and so does non-numeric part text.
        int[] parts = new int[partcount];
        int readpos = partcount;
        for (int i = 0; i < partcount; i++) {
            int partlen = code.charAt(i) - '0';
            if (partlen == 0) partlen = 10; //since only 0-9 is being recorded, partlen = 0 can only mean it is 10
            // readpos starts at partcount because the body begins right after the head.
            if (readpos + partlen > code.length()) return null;
            String szpart = code.substring(readpos, readpos + partlen);
            parts[i] = Integer.parseInt(szpart);
            readpos += partlen;
        }
        return parts;
    }

    /**
     * Convert integer array to compacted symbol string
     * <p>
     * <pre>an symbol string is a condensed format for an integer array</pre>
     * <code>
     * 		// e.g.<br>
     * 		int[] a1 = new int[]{-16000,1,25};<br>
     * 		String s1 = OTypeCoder.toString(a1);<br>
     * 		<br>
     * 		// returns<br>
     * 		// s1 = "612-16000125"
     * </code>
     */
    public static String toString(int[] parts) {
        StringBuffer head = new StringBuffer();
        StringBuffer body = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            String szpart = Integer.toString(parts[i]);
            int len = szpart.length();
            // A length of 10 is written as '0', and toInts reads '0' back as 10. A length of 11
            // is written as '0' + 11, which toInts reads back as 11. For
            // example, {-16000,1,25} gives the head "612" and the body "-16000125".
            char c = (len != 10) ? (char) ('0' + len) : '0';
            head.append(c);
            body.append(szpart);
        }
        head.append(body.toString());
        String result = head.toString();
        return result;
    }

    /**
     * encode string in UTF-8
     * @size N (unknown)
     */
    public static byte[] toBytes(String s) {
        try {
            // Any exception, including one from a null s, makes this return null.
            return s.getBytes("UTF-8");
        } catch (Exception e) {}
        return null;
    }

    /**
     * decode string in UTF-8
     * @size N (unknown)
     */
    public static String toString(byte[] s) {
        try {
            // A null array makes this return null. Malformed UTF-8 input is replaced with
            // substitute characters, not thrown.
            return new String(s, "UTF-8");
        } catch (Exception e) {}
        return null;
    }
}
