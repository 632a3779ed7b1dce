/*
 * Converts primitives to and from little-endian bytes in a caller's array, packs int arrays into a
 * length-prefixed decimal string and back, and converts strings to and from UTF-8. Each toBytes(x,
 * buf, offset) pairs with the matching toX(buf, offset), which restores the value. Float and
 * double travel as their IEEE 754 bit patterns. Nothing checks bounds, so the array must hold the
 * full width starting at offset.
 */
package com.evrevia.commons;

public class OTypeCoder{
	
	// Type Coder
	public static char toChar(byte[] rep, int offset){
		return (char)(toINT(rep[1+offset])<<8 | toINT(rep[0+offset]));
	}
	/**
	 * The high byte keeps its sign, so {0xFF, 0xFF} gives -1, not 65535.
	 */
	public static short toShort(byte[] rep, int offset){
		return (short)(((int)rep[1+offset])<<8 | toINT(rep[0+offset]));
	}
	public static int toInt(byte[] rep, int offset){
		// Lower bytes pass through toINT so their sign bits don't fill the upper bits:
		// {0x80,0,0,0} reads as 128.
		return ((int)rep[3+offset])<<24 | toINT(rep[2+offset])<<16 | toINT(rep[1+offset])<<8 | toINT(rep[offset]);
	}
	public static long toLong(byte[] rep, int offset){
		return ((long)rep[7+offset])<<56 | toLONG(rep[6+offset])<<48 | toLONG(rep[5+offset])<<40 | toLONG(rep[4+offset])<<32 | toLONG(rep[3+offset])<<24 | toLONG(rep[2+offset])<<16 | toLONG(rep[1+offset])<<8 | toLONG(rep[0+offset]);
	}
	public static float toFloat(byte[] rep, int offset){
		int i=toInt(rep, offset);
		return Float.intBitsToFloat(i);
	}
	public static double toDouble(byte[] rep, int offset){
		long l=toLong(rep, offset);
		return Double.longBitsToDouble(l);
	}

	public static byte toByte(int val){
		// Maps 0..255 onto signed bytes: 200 becomes -56, and toINT turns -56 back into 200.
		return (val>127 ? (byte)(val-256) : (byte)val);
	}
	public static int toINT(byte b){
		return (b<0 ? b+256 : (int)b);
	}
	public static long toLONG(byte b){
		return b<0 ? (long)(b+256) : b;
	}
	public static void toBytes(char c, byte[] buf, int offset){
		buf[1+offset]=(byte)(c>>8);
		buf[0+offset]=(byte)(c&0xff);
	}
	public static void toBytes(short val, byte[] buf, int offset){
		buf[1+offset]=(byte)(val>>8);
		buf[0+offset]=(byte)(val&0xff);
	}
	public static void toBytes(int val, byte[] buf, int offset){
		buf[3+offset]=(byte)(val>>24);
		buf[2+offset]=(byte)((val>>16)&0xff);
		buf[1+offset]=(byte)((val>>8)&0xff);
		buf[0+offset]=(byte)(val&0xff);
	}
	public static void toBytes(long val, byte[] buf, int offset){
		buf[7+offset]=(byte)(val>>56);
		buf[6+offset]=(byte)((val>>48)&0xff);
		buf[5+offset]=(byte)((val>>40)&0xff);
		buf[4+offset]=(byte)((val>>32)&0xff);
		buf[3+offset]=(byte)((val>>24)&0xff);
		buf[2+offset]=(byte)((val>>16)&0xff);
		buf[1+offset]=(byte)((val>>8)&0xff);
		buf[0+offset]=(byte)(val&0xff);
	}
	public static void toBytes(float val, byte[] buf, int offset){
		// Stores the raw bit pattern, so toFloat at the same offset gives back the same bits.
		int i = Float.floatToIntBits(val);
		toBytes(i, buf, offset);
	}
	public static void toBytes(double val, byte[] buf, int offset){
		long l = Double.doubleToLongBits(val);
		toBytes(l, buf, offset);
	}

	/**
	 * Reads partcount length digits, then the parts back to back: "135123" with 2 gives {5, 123}.
	 * Fewer characters than partcount throws, and a body too short for its lengths returns null.
	 */
	public static int[] toInts(String code, int partcount){
		int parts[]=new int[partcount];
		int readpos=partcount;

		for(int i=0;i<partcount;i++){
			int partlen=(int)code.charAt(i)-(int)'0';
			// A '0' digit means ten characters, as toString writes it.
			if(partlen==0) partlen=10;
			if((readpos+partlen)>code.length()) return null;
			String szpart=code.substring(readpos, readpos+partlen);
			parts[i]=Integer.parseInt(szpart);
			readpos+=partlen;
		}

		return parts;
	}
	/**
	 * Inverse of toInts: {5, 123} gives head "13" plus body "5123".
	 */
	public static String toString(int[] parts){
		StringBuffer head=new StringBuffer();
		StringBuffer body=new StringBuffer();

		for(int i=0;i<parts.length;i++){
			String szpart=Integer.toString(parts[i]);
			int len=szpart.length();
			char c;
			if(len<10) c=(char)((int)'0'+len);
			else       c='0';
			head.append(c);
			body.append(szpart);
		}

		head.append(body.toString());
		return head.toString();
	}

	/**
	 * Returns null on any failure, including a null argument; toString(byte[]) below does the
	 * same.
	 */
	public static byte[] toBytes(String s){
		try{
			return s.getBytes("UTF-8");
		}catch(Exception e){
			return null;
		}
	}
	public static String toString(byte[] s){
		try{
			return new String(s, "UTF-8");
		}catch(Exception e){
			return null;
		}
	}

}
