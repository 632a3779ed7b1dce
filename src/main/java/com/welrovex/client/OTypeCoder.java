/*
 * Converts primitives to and from little-endian byte arrays, starting at a given offset: the least
 * significant byte is stored first. It also packs an int array into a digit string with a length
 * header, and converts strings to and from UTF-8 bytes. Each reader is the exact inverse of the
 * matching toBytes overload.
 */
package com.welrovex.client;

public class OTypeCoder {
	public static char toChar(byte[] rep, int offset)
	{
		// Both bytes are widened as unsigned, so the bytes {0x34, 0x12} give the char 0x1234.
		return (char)(OTypeCoder.toINT(rep[1+offset])<<8
					| OTypeCoder.toINT(rep[0+offset]));
	}

	public static short toShort(byte[] rep, int offset)
	{
		// The high byte is left signed, so {0x00, 0xFF} gives -256 after the shift. The low byte
		// is masked as unsigned.
		return (short)(rep[1+offset]<<8
					| OTypeCoder.toINT(rep[0+offset]));
	}

	public static int toInt(byte[] rep, int offset)
	{
		// Only the top byte keeps its sign, and the shift by 24 places that sign in bit 31. The
		// lower bytes are widened as unsigned so their sign bits cannot smear into the higher
		// bits.
		return rep[3+offset] <<24
				| OTypeCoder.toINT(rep[2+offset])<<16
				| OTypeCoder.toINT(rep[1+offset])<<8
				| OTypeCoder.toINT(rep[offset]);
	}

	public static long toLong(byte[] rep, int offset)
	{
		// The top byte is cast to long before the shift. An int shift by 56 would wrap to a shift
		// by 24.
		return (long)rep[7+offset] <<56
				| OTypeCoder.toLONG(rep[6+offset])<<48
				| OTypeCoder.toLONG(rep[5+offset])<<40
				| OTypeCoder.toLONG(rep[4+offset])<<32
				| OTypeCoder.toLONG(rep[3+offset])<<24
				| OTypeCoder.toLONG(rep[2+offset])<<16
				| OTypeCoder.toLONG(rep[1+offset])<<8
				| OTypeCoder.toLONG(rep[offset]);
	}

	public static float toFloat(byte[] rep, int offset)
	{
		int i = OTypeCoder.toInt(rep,offset);
		return Float.intBitsToFloat(i);
	}

	public static double toDouble(byte[] rep, int offset)
	{
		long l = OTypeCoder.toLong(rep,offset);
		return Double.longBitsToDouble(l);
	}

	public static byte toByte(int val)
	{
		// Expects 0..255 and maps it to a signed byte, so 200 becomes -56.
		return val>127?(byte)(val-256):(byte)val;
	}

	public static int toINT(byte b)
	{
		// The inverse of toByte: -56 becomes 200.
		return b<0?b+256:b;
	}

	public static long toLONG(byte b)
	{
		return b<0?b+256:b;
	}

	public static void toBytes(char c, byte[] buf, int offset)
	{
		buf[1+offset] = (byte)(c>>8);
		buf[offset] = (byte)(c&0xFF);
	}

	public static void toBytes(short val, byte[] buf, int offset)
	{
		buf[1+offset] = (byte)(val>>8);
		buf[offset] = (byte)(val&0xFF);
	}

	public static void toBytes(int val, byte[] buf, int offset)
	{
		buf[3+offset] = (byte)(val>>24);
		buf[2+offset] = (byte)((val>>16)&0xFF);
		buf[1+offset] = (byte)((val>>8)&0xFF);
		buf[offset] = (byte)(val&0xFF);
	}

	public static void toBytes(long val, byte[] buf, int offset)
	{
		buf[7+offset] = (byte)(val>>56);
		buf[6+offset] = (byte)((val>>48)&0xFF);
		buf[5+offset] = (byte)((val>>40)&0xFF);
		buf[4+offset] = (byte)((val>>32)&0xFF);
		buf[3+offset] = (byte)((val>>24)&0xFF);
		buf[2+offset] = (byte)((val>>16)&0xFF);
		buf[1+offset] = (byte)((val>>8)&0xFF);
		buf[offset] = (byte)(val&0xFF);
	}

	public static void toBytes(float val, byte[] buf, int offset)
	{
		// Float.floatToIntBits maps every NaN to one canonical bit pattern before the bytes are
		// written.
		int i = Float.floatToIntBits(val);
		OTypeCoder.toBytes(i,buf,offset);
	}

	public static void toBytes(double val, byte[] buf, int offset)
	{
		long l = Double.doubleToLongBits(val);
		OTypeCoder.toBytes(l,buf,offset);
	}

	/**
	 * The first partcount characters are digits giving the length of each part, with '0' standing
	 * for 10. The part digits follow. Decoding "137123" with 2 parts reads the lengths 1 and 3,
	 * and then "7" and "123" starting at index 2. The result is null if a length runs past the end
	 * of the string.
	 */
	public static int[] toInts(String code, int partcount)
	{
		int[] parts = new int[partcount];

		int readpos = partcount;
		for(int i = 0; i < partcount; i++) {
			int partlen = (code.charAt(i)-'0');
			if(partlen==0) { partlen = 10; }
			if(readpos+partlen>code.length()) { return null; }
			String szpart = code.substring(readpos,readpos+partlen);
			parts[i] = Integer.parseInt(szpart);
			readpos += partlen;
		}
		return parts;
	}

	/**
	 * Builds the length header and the digits separately and then joins them. The parts {7, 123}
	 * produce "13" followed by "7123".
	 */
	public static String toString(int[] parts)
	{
		StringBuffer head = new StringBuffer();
		StringBuffer body = new StringBuffer();
		for(int i = 0; i < parts.length; i++) {
			String szpart = Integer.toString(parts[i]);
			int len = szpart.length();
			char c;
			if(len!=10) {
				c = (char)('0'+len);
			} else {
				c = '0';
			}
			head.append(c);
			body.append(szpart);
		}
		head.append(body.toString());
		return head.toString();
	}

	public static byte[] toBytes(String s)
	{
		// Any exception, including a null argument, is turned into a null result.
		try {
			return s.getBytes("UTF-8");
		} catch(Exception e) {
			return null;
		}
	}

	public static String toString(byte[] s)
	{
		try {
			return new String(s,"UTF-8");
		} catch(Exception e) {
			return null;
		}
	}
}
