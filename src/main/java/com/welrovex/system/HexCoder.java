/*
 * Converts bytes to lowercase two-digit hex text and back again.
 */
package com.welrovex.system;

/**
 * Input: Array of Bytes
 * Output: String with ASCII representation in Hex
 */
public class HexCoder{
    public static String toHexString(byte[] hex){
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<hex.length; i++){
          int b = hex[i];
          // Signed bytes are shifted to 0..255: -1 gives ff, and 10 gives a, which is padded to
          // 0a.
          if (b < 0){
            b=b+256;
          }

          String s = Integer.toHexString(b);
          if (s.length() == 1) buf.append("0");
          buf.append(s);
        }

        return buf.toString();
    }

    public static byte[] fromHexString(String hexstring){
    	// Reads pairs of characters; a trailing odd character is ignored, and non-hex text makes
    	// parseInt throw NumberFormatException.
    	byte[] buf = new byte[hexstring.length()/2];

    	for (int i=0;i<buf.length;i++){
    		String szbyte = hexstring.substring(i<<1, (i<<1) + 2);
    		int ib = Integer.parseInt(szbyte, 16);
    		if (ib >= 0x80){
    			ib = ib-256;
    		}
    		
    		buf[i]=(byte)ib;
    	}
    	
    	return buf;
    }
}
