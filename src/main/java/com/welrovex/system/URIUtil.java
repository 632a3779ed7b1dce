package com.welrovex.system;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

public class URIUtil
{
    static public String decodeURLArg(String arg)
    {
        StringBuffer buf = new StringBuffer();
        int n = arg.length();
        buf.setLength(0);
        for(int i=0; i<n; i++)
        {
            char c =arg.charAt(i);
            if(c == '%')
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while(i < n && arg.charAt(i) == '%')
                {
                String s = "" + arg.charAt(i+1) + arg.charAt(i+2);
                int k = Integer.parseInt(s, 16);
					  	bytes.write(k);
					  	i += 3;
                }
                i--;
                // bytes that are not UTF-8, as from a form on a page without a charset, stay one char each
                try
                {
                    buf.append(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())));
                }
                catch(CharacterCodingException e)
                {
                    buf.append(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
                }
            }
            else if(c == '+')
            		buf.append(' ');
            else
					  	buf.append(c);
        }
        
        return(buf.toString());
    }
    

    /**
     * This is a fuller listing of things that hardly need escaping:
     *
     * alphanum  = alpha | digit
     * alpha     = lowalpha | upalpha
     *
     * lowalpha  = "a" | "b" | "c" | "d" | "e" | "f" | "g" | "h" | "i" | "j" |
     *             "k" | "l" | "m" | "n" | "o" | "p" | "q" | "r" | "s" | "t" |
     *             "u" | "v" | "w" | "x" | "y" | "z"
     *
     * upalpha   = "A" | "B" | "C" | "D" | "E" | "F" | "G" | "H" | "I" | "J" |
     *             "K" | "L" | "M" | "N" | "O" | "P" | "Q" | "R" | "S" | "T" |
     *             "U" | "V" | "W" | "X" | "Y" | "Z"
     *
     * digit     = "0" | "1" | "2" | "3" | "4" | "5" | "6" | "7" | "8" | "9"
     *
     * mark      = "-" | "_" | "." | "!" | "~" | "*" | "'" | "(" | ")"
     *
     * reserved  = ";" | "/" | "?" | ":" | "@" | "&" | "=" | "+" | "$" | ","
     */

    static public String escapeURIPath(String uri)
    {
        String chars_to_preserve = "-_.!~*'()";
        return(escapeURI(uri, chars_to_preserve));
    }

    static public String escapeURIParameters(String uri)
    {
        String chars_to_preserve = "-_.!~*'();/?:@&=+$.#[]";
        return(escapeURI(uri, chars_to_preserve));
    }
    
	  static public boolean isHexDigit(char c)
	  {
	  	// Both upper- and lower-case hex digits are accepted, so "%2F" and "%2f" both pass.
	  	if(c >= '0' && c <= '9')
	  		return(true);
	  	if(c >= 'a' && c <= 'f')
	  		return(true);
	  	if(c >= 'A' && c <= 'F')
	  		return(true);
     	return(false);
	  }
	  	
	  
	  /**
	   * c must be in 0..255 to give two lowercase digits, for example 32 gives "20".
	   */
	  static public void appendHex(StringBuffer buf, int c)
	  {
	  	String hexdigits = "0123456789abcdef";
	  	int d1 = c / 16;
	  	buf.append(hexdigits.charAt(d1));
	  	int d2 = c % 16;
	  	buf.append(hexdigits.charAt(d2));
	  }
	  
	  
	  static public String escapeURI(String uri, String symbols_to_preserve)
	  {
	  	StringBuffer buf = new StringBuffer();
	  	int n = uri.length();
	  	
	  	for(int i=0; i<n; i++)
	  	{
	  		char c = uri.charAt(i);
	  		// Letters, digits and the caller's symbols are copied as they are.
	  		if(symbols_to_preserve.indexOf(c) != -1 ||
	  		   (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') ||
	  		   (c >= 'A' && c <= 'Z') )
	  		  buf.append(c);
	  		else if(c == '%' && i < n-2 && 
	  			       isHexDigit(uri.charAt(i+1)) && isHexDigit(uri.charAt(i+2)))
	  		  buf.append(c);
	  		else if(c < 128) {
	  			buf.append('%');
	  			appendHex(buf, c);
	  		}
	  		else if(c <= 2047) {
		  		buf.append('%');
		  		appendHex(buf, 192 + c / 64);
		  		buf.append('%');
		  		appendHex(buf, 128 + c % 64);
	  		}
	  		else if(c <= 65535) {
		  		buf.append('%');
		  		appendHex(buf, 224 + c / 4096);
		  		buf.append('%');
		  		appendHex(buf, 128 + c / 64 % 64);
		  		buf.append('%');
		  		appendHex(buf, 128 + c % 64);
	  		}
	  	}
	  	
	  	return(buf.toString());
	  }


}
